package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import game.core.GameHarness;
import game.engine.map.view.TileMap;

/**
 * The battle as GameScreen drives it: enemies on the road, placed heroes, waves, the menus of
 * units and camp, the jade skills; then the rules of enemies, units and the wave data.
 */
public class BattleTest {

	static GameScreen screen;
	static BattleScreen battle;
	/** The map cursor, followed through the keys pressed (enterStage puts it at 4, 5). */
	static int cursorCol;
	static int cursorRow;

	@BeforeClass
	public static void boot() throws Exception {
		screen = GameHarness.toMainMenu();
		battle = screen.battle;
		// Start: GameScreen drives the battle.
		GameHarness.press(-5);
		GameHarness.until(() -> GameScreen.state == 6, 5);
	}

	/** Replays a stage (no story, no tutorial) with fresh heroes, in battle. */
	static void play(int stage) {
		for (int i = 0; i < 35; i++) {
			battle.heroes[i] = new MonsterInfo(i);
		}
		BattleScreen.maxStage = 30;
		battle.endlessMode = false;
		battle.messageOpen = false;
		battle.choiceOpen = false;
		battle.jadeEffectTimer = 0;
		battle.placingUnit = false;
		battle.stage = stage;
		battle.enterStage();
		battle.requestState(1);
		GameHarness.frames(1);
		cursorCol = 4;
		cursorRow = 5;
	}

	static int cell(int col, int row) {
		TileMap m = battle.mapView.map;
		return m.cells[row * m.columns + col];
	}

	/** The first cell with the code, or with wide a free cell beside the road and one right of it. */
	static int[] find(int code, boolean wide) {
		TileMap m = battle.mapView.map;
		for (int r = 2; r < m.rows - 3; r++) {
			for (int c = 1; c < m.columns - 2; c++) {
				if (code == -1 ? cell(c, r) == -1 && (!wide || cell(c + 1, r) == -1)
						&& (cell(c - 1, r) == 1 || cell(c + (wide ? 2 : 1), r) == 1 || cell(c, r - 1) == 1
								|| cell(c, r + 1) == 1)
						: cell(c, r) == code) {
					return new int[] { c, r };
				}
			}
		}
		throw new AssertionError("no cell " + code);
	}

	/** Moves the cursor with the arrow keys; an idle frame after each keeps a key from repeating. */
	static void moveTo(int[] at) {
		for (; cursorCol != at[0]; cursorCol += cursorCol < at[0] ? 1 : -1) {
			GameHarness.press(cursorCol < at[0] ? -4 : -3);
			GameHarness.frames(1);
		}
		for (; cursorRow != at[1]; cursorRow += cursorRow < at[1] ? 1 : -1) {
			GameHarness.press(cursorRow < at[1] ? -2 : -1);
			GameHarness.frames(1);
		}
	}

	/** Deploys the hero on the cell as the player does: 5 on it, the recruit panel, 5, 5. */
	static BattleUnit place(int hero, int[] at) throws Exception {
		moveTo(at);
		choose(hero);
		return battle.units[battle.unitCount - 1];
	}

	/** 5 on the cursor cell opens the recruit panel; 5, 5 takes the hero. */
	static void choose(int hero) throws Exception {
		// The panel opens on the cards it was left on.
		battle.menuState.savedCounter = hero;
		battle.menuState.savedIndex = 0;
		GameHarness.press(53);
		GameHarness.until(() -> battle.state == 2 && battle.menuState.animStep > 4, 20);
		// The cards are filled in on the frame after the panel has slid in.
		GameHarness.frames(1);
		GameHarness.press(53);
		GameHarness.press(53);
	}

	/** A unit on a map pixel, set up as enterStage sets up its allies. */
	static BattleUnit deploy(int hero, int x, int y) {
		BattleUnit u = new BattleUnit(hero, 9, battle);
		u.setPosition(x, y);
		u.deployed = true;
		u.info.deployed = true;
		u.refreshStats();
		battle.units[battle.unitCount++] = u;
		return u;
	}

	static Enemy spawn(int monster) {
		battle.spawnEnemy(monster);
		return battle.enemies[battle.enemyCount - 1];
	}

	/** Pixels the enemy walks in n frames. */
	static int walk(Enemy e, int n) {
		int d = 0;
		for (int i = 0; i < n; i++) {
			int x = e.x, y = e.y;
			GameHarness.frames(1);
			d += Math.abs(e.x - x) + Math.abs(e.y - y);
		}
		return d;
	}

	@Test
	public void anEnemyWalksTheRoadToTheCampAndTakesEnergy() throws Exception {
		play(2);
		GameHarness.press(42);
		GameHarness.until(() -> battle.enemyCount > 0, 200);
		Enemy e = battle.enemies[0];
		assertEquals(battle.startCol, e.x);
		// Cavalry behind it may overtake it: the energy is taken when it gets in.
		int[] energy = new int[1];
		GameHarness.until(() -> {
			int code = cell(e.x / 24, e.y / 24);
			assertTrue("off the road at " + e.x + "," + e.y, code == 1 || code == 2);
			if (!e.escaped) {
				energy[0] = battle.curEnergy;
			}
			return e.escaped;
		}, 3000);
		assertEquals(energy[0] - 5, battle.curEnergy);
		assertEquals(0, e.hp);
		GameHarness.frames(1);
		assertTrue(battle.enemyCount == 0 || battle.enemies[0] != e);
		// Nothing for an enemy that got through.
		assertEquals(0, BattleScreen.killCount);
		assertEquals(BattleTables.startGold[1], BattleScreen.gold);
	}

	@Test
	public void aPlacedHeroKillsEnemiesForGoldAndKillPoints() throws Exception {
		play(2);
		int[] at = find(-1, false);
		// Not on the road.
		int[] road = find(1, false);
		moveTo(road);
		choose(2);
		assertTrue(battle.placingUnit);
		assertFalse(battle.units[0].canPlace);
		assertEquals(0, battle.unitCount);
		// -7 back to the panel, -7 back to the battle.
		GameHarness.press(-7);
		GameHarness.until(() -> battle.state == 2 && battle.menuState.animStep > 4, 20);
		GameHarness.press(-7);
		BattleUnit u = place(2, at);
		assertEquals(1, battle.unitCount);
		assertTrue(u.deployed);
		assertEquals(9, cell(at[0], at[1]));
		assertEquals(at[0] * 24 + 12, u.x);
		assertEquals(BattleTables.startGold[1] - battle.heroes[2].cost, BattleScreen.gold);
		int gold = BattleScreen.gold;
		GameHarness.press(42);
		GameHarness.until(() -> BattleScreen.killCount > 0, 1500);
		assertTrue(BattleScreen.gold >= gold + 7);
		assertTrue(battle.heroes[2].expReward > 0);
	}

	@Test
	public void theLastWaveClearedOpensTheWinTally() throws Exception {
		play(2);
		battle.heroes[2].attack = 5000;
		place(2, find(-1, false));
		battle.waveIndex = BattleTables.waveMonsters.length - 1;
		GameHarness.press(42);
		GameHarness.until(() -> battle.state == 14, 3000);
		assertEquals(battle.maxEnergy, battle.curEnergy);
	}

	@Test
	public void energyAtZeroEndsInDefeat() throws Exception {
		play(2);
		battle.curEnergy = 5;
		spawn(3);
		GameHarness.until(() -> battle.state == 15, 3000);
		assertEquals(0, battle.curEnergy);
	}

	@Test
	public void levelFifteenPromotesTheHero() throws Exception {
		play(2);
		MonsterInfo h = battle.heroes[2];
		h.level = 14;
		h.expReward = 13999;
		BattleUnit u = place(2, find(-1, false));
		int reach = u.reachRight;
		spawn(3);
		GameHarness.until(() -> battle.state == 26, 1000);
		assertEquals(2, battle.menuState.focusId);
		assertEquals(15, h.level);
		assertEquals(GameConfig.baseStats[2] + 14 * BattleTables.attackGrowth[2] / 100, h.maxHp);
		assertEquals(862, h.spriteId);
		assertEquals(4, h.defense);
		// Skill 16 opens: one cell more, as the page shows.
		assertEquals(reach + 1, u.reachRight);
		GameHarness.frames(6);
		GameHarness.press(53);
		assertEquals(1, battle.state);
	}

	@Test
	public void boostUpgradeRepairAndExchangeInTheMenus() throws Exception {
		play(2);
		BattleUnit u = place(2, find(-1, false));
		int gold = BattleScreen.gold;
		int bonus = u.atkBonus;
		// 5 on the unit, 激励, 是.
		GameHarness.press(53);
		assertEquals(18, battle.state);
		GameHarness.press(53);
		GameHarness.press(53);
		GameHarness.until(() -> battle.state == 24 && battle.menuState.animStep == 5, 10);
		assertEquals(gold - (battle.heroes[2].cost << 1), BattleScreen.gold);
		assertEquals(0, u.boostLevel);
		GameHarness.press(53);
		assertEquals(1, u.boostLevel);
		assertEquals(bonus + (battle.heroes[2].attack >> 1), u.atkBonus);

		BattleScreen.ingots = 2000;
		moveTo(find(2, false));
		// The camp: 升级, 是; the sixth frame of the effect raises it.
		GameHarness.press(53);
		GameHarness.press(53);
		GameHarness.press(53);
		GameHarness.frames(8);
		assertEquals(2, battle.campLevel);
		assertEquals(80, battle.curEnergy);
		assertEquals(1500, BattleScreen.ingots);
		// 修复.
		battle.curEnergy = 10;
		GameHarness.press(53);
		GameHarness.press(-2);
		GameHarness.press(53);
		GameHarness.press(53);
		GameHarness.frames(8);
		assertEquals(80, battle.curEnergy);
		assertEquals(1200, BattleScreen.ingots);
		// 兑换.
		gold = BattleScreen.gold;
		GameHarness.press(53);
		GameHarness.press(-2);
		GameHarness.press(-2);
		GameHarness.press(53);
		GameHarness.press(53);
		assertEquals(1150, BattleScreen.ingots);
		assertEquals(gold + 500, BattleScreen.gold);
	}

	@Test
	public void jadeSkillsStunBurnHalveAndEmpower() throws Exception {
		play(2);
		for (int i = 35; i < 39; i++) {
			battle.itemOwned[i] = true;
		}
		Enemy e = spawn(3);
		GameHarness.frames(20);
		// 1: every enemy stops while the countdown runs.
		skill(49);
		assertTrue(e.stunned);
		assertEquals(0, walk(e, 20));
		battle.jadeEffectTimer = 0;
		// 7: every enemy burns.
		skill(55);
		int hp = e.hp;
		GameHarness.frames(10);
		assertTrue(e.burning);
		assertTrue(e.hp < hp);
		// 9: half of every enemy's hp.
		hp = e.hp;
		skill(57);
		assertTrue(e.hp <= hp - (e.maxHp >> 1));
		// 3: every unit fights empowered.
		BattleUnit u = deploy(2, 0, 0);
		skill(51);
		assertTrue(u.empowered);
	}

	/** Readies the jade skills (entering the battle does), then casts one with full kill points. */
	static void skill(int key) throws Exception {
		battle.requestState(1);
		GameHarness.frames(1);
		BattleScreen.killCount = 100;
		GameHarness.press(key);
		assertEquals(16, battle.state);
		GameHarness.until(() -> battle.state == 1, 80);
	}

	@Test
	public void cavalryIsTwiceAsFastAndStunOrBurnHoldIt() {
		play(2);
		Enemy foot = spawn(3);
		Enemy horse = spawn(17);
		GameHarness.frames(1);
		assertEquals(10, walk(foot, 10));
		assertEquals(10, walk(horse, 5));
		// A dancer's stun: 6 frames, unless a jade skill's countdown holds it.
		horse.stunned = true;
		horse.stunTimer = 6;
		battle.jadeEffectTimer = 50;
		assertEquals(0, walk(horse, 10));
		battle.jadeEffectTimer = 0;
		assertEquals(0, walk(horse, 6));
		assertEquals(2, walk(horse, 1));
		foot.burning = true;
		foot.burnTimer = 3;
		GameHarness.frames(5);
		assertEquals(foot.maxHp - 3 * (foot.maxHp / 250 + 1), foot.hp);
		assertFalse(foot.burning);
		// Nothing moves while the battle waits.
		battle.waiting = true;
		assertEquals(0, walk(foot, 5));
	}

	@Test
	public void reachAndBoostsFollowClassItemsAndTitle() {
		play(2);
		BattleUnit archer = deploy(2, 0, 0);
		assertEquals(3, archer.reachRight);
		assertEquals(3, archer.reach);
		battle.heroes[2].skillA = 17;
		archer.refreshStats();
		assertEquals(4, archer.reach);
		// A catapult is two cells wide; its title adds reach.
		BattleUnit catapult = deploy(10, 0, 0);
		assertEquals(2, catapult.reach);
		assertEquals(3, catapult.reachRight);
		battle.heroes[10].level = 30;
		catapult.refreshStats();
		assertEquals(4, catapult.reach);
		// Boosts: attack +1/2, +6/5, +2 of the base as the boost page shows; reach for supply.
		int a = battle.heroes[2].attack;
		int[] boost = { 0, a >> 1, a * 6 / 5, a << 1 };
		BattleUnit supply = deploy(4, 0, 0);
		for (int b = 0; b < 4; b++) {
			archer.boostLevel = b;
			archer.refreshStats();
			assertEquals(battle.attackBonus(2) + boost[b], archer.atkBonus);
			supply.boostLevel = b;
			supply.refreshStats();
			assertEquals(1 + b, supply.reachRight);
		}
	}

	@Test
	public void dancersStunAndEmpowerSupplyBurnsAndDoublesExperience() {
		play(2);
		Enemy e = spawn(3);
		deploy(15, e.x, e.y);
		BattleUnit archer = deploy(2, e.x, e.y);
		GameHarness.frames(1);
		assertTrue(e.stunned);
		int hit = battle.heroes[2].attack + archer.atkBonus;
		assertEquals(hit + (hit >> 1), e.maxHp - e.hp);
		assertEquals(15 + 2 - 1, battle.heroes[2].expReward);

		play(2);
		e = spawn(3);
		deploy(4, e.x, e.y);
		deploy(2, e.x, e.y);
		GameHarness.frames(1);
		assertTrue(e.burning);
		assertEquals(2 * (15 + 2 - 1), battle.heroes[2].expReward);
		// A general gives 30, and nothing once the level is 15 above the stage.
		battle.heroes[2].level = 17;
		assertEquals(0, hitExp(3));
		assertEquals(15, hitExp(33));
	}

	/** Experience for one hit of hero 2, alone, on a fresh enemy. */
	static int hitExp(int monster) {
		battle.unitCount = 0;
		battle.enemyCount = 0;
		Enemy e = spawn(monster);
		BattleUnit u = deploy(2, e.x, e.y);
		int exp = battle.heroes[2].expReward;
		GameHarness.frames(1);
		assertTrue(e.hp < e.maxHp);
		return battle.heroes[2].expReward - exp;
	}

	@Test
	public void catapultsAndStrategistsHitAroundTheTarget() {
		int[] heroes = { 10, 7 };
		for (int i = 0; i < 2; i++) {
			int hero = heroes[i];
			play(2);
			Enemy a = spawn(3);
			Enemy b = spawn(3);
			Enemy far = spawn(3);
			far.x += 48;
			BattleUnit u = deploy(hero, a.x, a.y);
			GameHarness.frames(1);
			int hit = battle.heroes[hero].attack + u.atkBonus;
			assertEquals(hit, a.maxHp - a.hp);
			assertEquals(hit, b.maxHp - b.hp);
			assertEquals(far.maxHp, far.hp);
		}
		// A plain fighter hits one.
		play(2);
		Enemy a = spawn(3);
		Enemy b = spawn(3);
		deploy(2, a.x, a.y);
		GameHarness.frames(1);
		assertEquals(b.maxHp, b.hp);
	}

	@Test
	public void levelsEndAtAThousandAndOnlyFightersArePromoted() {
		play(2);
		BattleUnit archer = deploy(2, 0, 0);
		archer.gainExp(999);
		assertEquals(1, archer.info.level);
		archer.gainExp(1);
		assertEquals(2, archer.info.level);
		assertEquals(GameConfig.baseStats[2] + BattleTables.attackGrowth[2] / 100, archer.info.maxHp);
		// Supply has one title: level 15 shows no promotion.
		BattleUnit supply = deploy(4, 0, 0);
		supply.info.level = 14;
		supply.info.expReward = 13999;
		supply.gainExp(1);
		assertEquals(15, supply.info.level);
		assertEquals(-1, battle.pendingState);
		// Level 30: the third title, defense +2 over the +1 of level 15.
		archer.info.defense = 4;
		archer.info.level = 29;
		archer.info.expReward = 28999;
		archer.gainExp(1);
		assertEquals(30, archer.info.level);
		assertEquals(5, archer.info.defense);
		assertEquals(501, archer.info.spriteId);
	}

	@Test
	public void everyStageHasWavesAndItsScriptedEnemies() {
		int[][] scripted = { { 1, 33 }, { 3, 12 }, { 7, 41 }, { 13, 56 }, { 15, 29 }, { 21, 7 }, { 28, 91 } };
		for (int s = 1; s <= 30; s++) {
			BattleScreen.loadEnemyData(s - 1);
			// Stage 2's tutorial runs until its fifth wave.
			assertTrue(BattleTables.waveMonsters.length >= (s == 1 ? 4 : 5));
			String ids = ",";
			for (int w = 0; w < BattleTables.waveMonsters.length; w++) {
				for (int i = 0; i < BattleTables.waveMonsters[w].length; i++) {
					assertTrue(BattleTables.waveMonsters[w][i] < BattleTables.unitNames.length);
					assertTrue(i == 0 || BattleTables.waveSpawnTimes[w][i] > BattleTables.waveSpawnTimes[w][i - 1]);
					ids += BattleTables.waveMonsters[w][i] + ",";
				}
			}
			for (int i = 0; i < scripted.length; i++) {
				if (scripted[i][0] == s) {
					assertTrue("stage " + s, ids.indexOf("," + scripted[i][1] + ",") >= 0);
				}
			}
		}
		// Stage 1's first three waves open with 步兵, 弓兵 and 骑兵, the troop pages they show.
		BattleScreen.loadEnemyData(0);
		for (int w = 0; w < 3; w++) {
			assertEquals(w + 1, new Enemy(BattleTables.waveMonsters[w][0], 0, battle).rank);
		}
	}

	@Test
	public void supportUnitsGainLessFromOrdinaryKillsThanFromBosses() {
		play(5);
		BattleUnit dancer = deploy(15, 0, 0);
		dancer.info.level = 1;
		dancer.info.expReward = 0;
		spawn(3).hp = 0;
		GameHarness.frames(1);
		assertEquals((5 + 5 + 10 - 1) / 5, dancer.info.expReward);
		spawn(33).hp = 0;
		GameHarness.frames(1);
		assertEquals((5 + 5 + 10 - 1) / 5 + (20 + 5 + 10 - 1) / 5, dancer.info.expReward);
	}

	@Test
	public void speedUpHoldsTheShortFrameDelay() {
		play(2);
		battle.speedUp = true;
		GameHarness.frames(2);
		assertEquals(30, GameConfig.frameDelay);
		battle.speedUp = false;
		GameHarness.frames(1);
		assertEquals(100, GameConfig.frameDelay);
	}

	@Test
	public void theShopGridScrollsAfterAVisitToHeroDetail() {
		play(2);
		battle.menuState.infoReturnState = 17;
		battle.requestState(4);
		GameHarness.frames(2);
		for (int i = 0; i < 3; i++) {
			GameHarness.press(-2);
		}
		assertEquals(1, battle.menuState.scrollRow);
		GameHarness.frames(1);
	}

	@Test
	public void theFinaleEndsOnTheMainMenu() throws Exception {
		play(30);
		battle.requestState(22);
		GameHarness.frames(1);
		battle.menuState.finaleDialogs = false;
		battle.menuState.animStep = 420;
		GameHarness.until(() -> GameScreen.state == 2, 100);
		GameHarness.frames(2);
		GameHarness.press(-5);
		GameHarness.until(() -> GameScreen.state == 6, 5);
	}

	@Test
	public void theBurningCampIsMeasuredByItsOwnEffectCache() throws Exception {
		play(2);
		moveTo(find(2, false));
		// The transition cache with no group chosen measures otherwise than the effect cache.
		NpcImageCache.loader = new game.sprite.SpriteGroupCache(BattleScreen.resources, "loaddata", 40);
		int x = MapRenderer.screenX(battle.mapX) + 40, y = MapRenderer.screenY(battle.mapY) + 70;
		GameHarness.frames(1);
		int whole = GameHarness.pixel(x, y);
		battle.curEnergy = battle.maxEnergy - 1;
		GameHarness.frames(1);
		assertEquals(whole, GameHarness.pixel(x, y));
	}
}
