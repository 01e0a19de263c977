package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import game.core.GameHarness;

/**
 * The camp as the player goes through it: the stage list to a stage's intro and the battle
 * preparation, the hero list to a hero's detail, buying in the treasure shop, and equipping and
 * taking off an item from a hero's detail.
 */
public class CampTest {

	static GameScreen screen;
	static BattleScreen battle;

	@BeforeClass
	public static void boot() throws Exception {
		screen = GameHarness.toMainMenu();
		battle = screen.battle;
	}

	/** Start on the main menu: the transition leads to the stage list. */
	static void toStageList() throws Exception {
		// Stages 1-10 open, past the scripted first plays of stages 1-3.
		BattleScreen.maxStage = 10;
		battle.messageOpen = false;
		screen.changeState(2);
		GameHarness.frames(1);
		GameHarness.press(-5);
		GameHarness.until(() -> battle.state == 12, 100);
	}

	/** Paints until the state changes, which must be to the given one. */
	static void next(int state, int max) throws Exception {
		int from = battle.state;
		GameHarness.until(() -> battle.state != from, max);
		assertEquals(state, battle.state);
	}

	@Test
	public void choosingAStageFromTheStageListShowsItsIntroThenThePreparation() throws Exception {
		toStageList();
		// The list opens on the furthest stage, 10; three to the left is stage 7.
		assertEquals(9, battle.menuState.selectedIndex);
		GameHarness.press(-3);
		GameHarness.press(-3);
		GameHarness.press(-3);
		GameHarness.press(-5);
		assertEquals(9, battle.state);
		assertEquals(7, battle.stage);
		next(6, 60);
		// -7 leaves the intro only once 5 has shown all its text.
		GameHarness.press(-7);
		assertEquals(6, battle.state);
		GameHarness.press(53);
		GameHarness.press(-7);
		assertEquals(8, battle.state);
		assertEquals(7, battle.stage);
	}

	@Test
	public void theHeroListAndAHerosDetailOrTheRecruitOffer() throws Exception {
		battle.heroRecruited[14] = true;
		battle.heroRecruited[13] = false;
		battle.heroSeen[13] = true;
		battle.heroRecruited[12] = false;
		battle.heroSeen[12] = false;
		// Stage 9: the furthest stage, 10, would recruit its heroes with a notice.
		toStageList();
		GameHarness.press(-3);
		GameHarness.press(-5);
		next(6, 60);
		GameHarness.press(53);
		GameHarness.press(-7);
		// 武将一览; right past the third column turns to page 2, down to its hero 14.
		GameHarness.press(-5);
		assertEquals(10, battle.state);
		GameHarness.press(-4);
		GameHarness.press(-4);
		GameHarness.press(-4);
		GameHarness.press(-2);
		GameHarness.press(53);
		assertEquals(11, battle.state);
		assertEquals(14, battle.menuState.infoIndex);
		// Back on the list, on the same card.
		GameHarness.press(-7);
		assertEquals(10, battle.state);
		assertEquals(14, battle.menuState.selectedIndex + battle.menuState.counter * 9);
		// Hero 13, seen, is offered for ingots; hero 12, unseen, is not found yet.
		GameHarness.press(-3);
		GameHarness.press(53);
		assertTrue(String.join("", battle.messageLines).startsWith("收服该武将需要" + BattleTables.recruitPrices[13] + "元宝"));
		GameHarness.press(-4);
		GameHarness.press(53);
		GameHarness.press(-3);
		GameHarness.press(53);
		assertEquals("尚未发现该武将", battle.messageLines[0]);
		assertEquals(10, battle.state);
		GameHarness.press(53);
	}

	/** The preparation menu of a replayed stage (no tutorial), with no item owned. */
	static void prepare() {
		screen.changeState(6);
		BattleScreen.maxStage = 30;
		battle.endlessMode = false;
		battle.messageOpen = false;
		battle.choiceOpen = false;
		battle.stage = 5;
		battle.enterStage();
		for (int i = 0; i < 40; i++) {
			battle.itemOwned[i] = false;
			battle.itemEquipped[i] = false;
		}
		battle.requestState(8);
		GameHarness.frames(1);
	}

	@Test
	public void buyingAnItemInTheShopCostsItsPriceOnce() {
		prepare();
		BattleScreen.ingots = 5000;
		int price = BattleTables.itemPrices[6];
		// 宝物商店 is the second row; the arrows go to item 6.
		GameHarness.press(-2);
		GameHarness.press(-5);
		assertEquals(4, battle.state);
		GameHarness.press(-4);
		GameHarness.press(-2);
		assertEquals(6, battle.menuState.cursorIndex);
		// 否 buys nothing.
		GameHarness.press(-5);
		assertTrue(battle.choiceOpen);
		assertEquals(6, battle.choiceKind);
		assertEquals("是否购买？", battle.messageLines[0]);
		GameHarness.press(-4);
		GameHarness.press(-5);
		assertFalse(battle.messageOpen);
		assertEquals(5000, BattleScreen.ingots);
		assertFalse(battle.itemOwned[6]);
		// 是 buys it.
		GameHarness.press(-5);
		GameHarness.press(-5);
		assertFalse(battle.choiceOpen);
		assertEquals("购买成功", battle.messageLines[0]);
		assertEquals(5000 - price, BattleScreen.ingots);
		assertTrue(battle.itemOwned[6]);
		// 5 closes the notice; a second buy is refused.
		GameHarness.press(-5);
		assertFalse(battle.messageOpen);
		GameHarness.press(-5);
		assertTrue(battle.messageOpen);
		assertFalse(battle.choiceOpen);
		assertTrue(battle.messageLines[0].startsWith("已获得"));
		assertEquals(5000 - price, BattleScreen.ingots);
	}

	@Test
	public void equippingAnItemFromTheHeroDetailFillsTheSlotUntilZeroTakesItOff() {
		prepare();
		battle.heroes[1] = new MonsterInfo(1);
		battle.heroRecruited[1] = true;
		battle.itemOwned[16] = true;
		battle.itemOwned[20] = true;
		// 武将一览, the second card, → to slot A, 5 opens the storehouse.
		GameHarness.press(-5);
		assertEquals(10, battle.state);
		GameHarness.press(-4);
		GameHarness.press(-5);
		assertEquals(11, battle.state);
		GameHarness.press(-4);
		GameHarness.press(-5);
		assertEquals(17, battle.state);
		// The storehouse lists the owned items only: → is item 20.
		GameHarness.press(-4);
		GameHarness.press(-5);
		assertEquals(11, battle.state);
		assertEquals("装备成功", battle.messageLines[0]);
		assertTrue(battle.itemEquipped[20]);
		assertEquals(20, battle.heroes[1].skillA);
		// Back in the detail the cursor is on the skills again; 0 in the storehouse empties slot A.
		GameHarness.press(-5);
		GameHarness.press(-4);
		GameHarness.press(-5);
		assertEquals(17, battle.state);
		GameHarness.press(48);
		assertEquals(11, battle.state);
		assertFalse(battle.itemEquipped[20]);
		assertEquals(-1, battle.heroes[1].skillA);
	}
}
