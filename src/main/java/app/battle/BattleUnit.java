package app.battle;

import game.engine.util.GraphicsUtil;

/**
 * A hero placed on the map. It acts on the enemies within its reach by class (info.kind):
 * dancers (6) stun them and empower the units around, supply (7, on the road) sets them burning
 * and doubles the experience of the units around, the others hit the first one, catapults (4)
 * and heroes with skill 12 everything around it too.
 */
public class BattleUnit {

	public MonsterInfo info;
	public int heroId;
	public int unitType;
	/** Map pixels: the bottom centre of the (left) cell. */
	public int x;
	public int y;
	/** Reach in cells: reachRight to the right, reach up, down and left (vision for CampScreen). */
	public int reachRight;
	public int reach;
	public int sortY;
	/** Boosts (激励) taken, 0..3. */
	public int boostLevel;
	public int atkBonus;
	public int defBonus;
	public int rangeBonus;
	public boolean canPlace;
	public boolean deployed;
	/** BattleScreen's unit menu takes no boost for a locked unit; no code locks one. */
	public boolean locked;
	public boolean empowered;
	/** Set when the boost popup closes: the paid boost takes effect on the next update. */
	public boolean boostPending;
	public Point currentAnim;
	public Point idleAnim;
	public Point victoryAnim;
	private Point attackAnim;
	private BattleScreen battle;
	private int timer;

	/** layer is the cell code of a placed unit (9); BattleScreen writes the cells itself. */
	public BattleUnit(int heroId, int layer, BattleScreen battle) {
		this.battle = battle;
		this.heroId = heroId;
		info = battle.heroes[heroId];
		unitType = info.kind;
		// Two frames each from the hero's sprite id: idle, attack, victory.
		idleAnim = new Point(info.spriteId, 2);
		attackAnim = new Point(info.spriteId + 2, 2);
		victoryAnim = new Point(info.spriteId + 4, 2);
		currentAnim = idleAnim;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		sortY = y;
	}

	/** Keeps the reach drawn under the unit being placed up to date. */
	public void updatePlacement() {
		refreshStats();
	}

	public void update() {
		if (boostPending) {
			boostPending = false;
			boostLevel++;
			refreshStats();
		}
		currentAnim.originX++;
		if (currentAnim.originX >= currentAnim.x + currentAnim.y) {
			if (currentAnim == attackAnim)
				currentAnim = idleAnim;
			currentAnim.originX = currentAnim.x;
		}
		if (battle.waiting)
			return;
		// A jade skill keeps units empowered while its countdown runs; a dancer renews it each
		// frame.
		boolean boosted = empowered;
		if (battle.jadeEffectTimer == 0)
			empowered = false;
		if (unitType == 6) {
			for (int i = 0; i < battle.unitCount; i++) {
				if (covers(battle.units[i].x, battle.units[i].y))
					battle.units[i].empowered = true;
			}
		}
		if (timer > 0) {
			timer--;
			return;
		}
		boolean acted = false;
		Enemy target = null;
		for (int i = 0; i < battle.enemyCount && target == null; i++) {
			Enemy e = battle.enemies[i];
			if (e.hp <= 0 || !covers(e.x, e.y))
				continue;
			acted = true;
			if (unitType == 6) {
				e.stunned = true;
				e.stunTimer = 6;
			} else if (unitType == 7) {
				e.burning = true;
				if (e.burnTimer < 20)
					e.burnTimer = 20;
			} else {
				target = e;
			}
		}
		if (!acted)
			return;
		// Attack speed (攻速) sets the wait: 40 frames divided by it.
		timer = 40 / (info.defense + defBonus);
		currentAnim = attackAnim;
		attackAnim.originX = attackAnim.x;
		if (target == null)
			return;
		int damage = info.attack + atkBonus;
		if (boosted)
			damage += damage >> 1;
		if (info.areaDamage > 0 || battle.hasSkill(heroId, 12)) {
			for (int i = 0; i < battle.enemyCount; i++) {
				Enemy e = battle.enemies[i];
				if (e != target && e.hp > 0 && Math.abs(e.x - target.x) <= 24 && Math.abs(e.y - target.y) <= 24)
					e.hp -= damage;
			}
		}
		target.hp -= damage;
		// Each hit earns what a kill gives dancers and supply in BattleScreen, without the /5: none
		// once the level is 15 (30 on a general) above the stage. Supply around doubles it.
		int exp = (target.isBoss ? 30 : 15) + battle.stage - info.level;
		if (exp < 0)
			exp = 0;
		for (int i = 0; i < battle.unitCount; i++) {
			if (battle.units[i].unitType == 7 && battle.units[i].covers(x, y)) {
				exp <<= 1;
				break;
			}
		}
		gainExp(exp);
	}

	/** Whether the cell holding map pixel (px, py) lies within this unit's reach. */
	private boolean covers(int px, int py) {
		int c = px / battle.mapView.map.tileWidth - x / battle.mapView.map.tileWidth;
		int r = py / battle.mapView.map.tileHeight - y / battle.mapView.map.tileHeight;
		return c >= -reach && c <= reachRight && r >= -reach && r <= reach;
	}

	/**
	 * Level L ends at L * 1000 total experience. Levels 15 and 30 promote: the level bonus, and
	 * for kinds 1-5, which have a next title, the promotion page (state 26).
	 */
	public void gainExp(int exp) {
		info.expReward += exp;
		while (info.expReward >= info.level * 1000) {
			info.level++;
			info.maxHp = GameConfig.baseStats[heroId]
					+ (info.level - GameConfig.baseLevels[heroId]) * BattleTables.attackGrowth[heroId] / 100;
			if (info.level == 15 || info.level == 30) {
				info.applyLevelBonus();
				// applyLevelBonus adds the whole +2 of level 30 on top of the +1 of level 15.
				if (info.level == 30 && unitType != 4)
					info.defense--;
				if (unitType > 0 && unitType < 6) {
					battle.menuState.focusId = heroId;
					battle.waiting = true;
					battle.requestState(26);
				}
			}
			refreshStats();
		}
	}

	/**
	 * Bonuses from items and skills (BattleScreen; the skills opened at levels 15 and 30 add a cell
	 * of reach, for catapults their title does) and boosts: attack +1/2, +6/5, +2 of the base for
	 * fighters (as the boost popup shows them), one more cell of reach for dancers and supply.
	 */
	public void refreshStats() {
		atkBonus = battle.attackBonus(heroId);
		defBonus = battle.defenseBonus(heroId);
		rangeBonus = battle.rangeBonus(heroId);
		if (unitType == 4)
			rangeBonus += info.level > 29 ? 2 : info.level > 14 ? 1 : 0;
		if (unitType > 5)
			rangeBonus += boostLevel;
		else if (boostLevel > 0)
			atkBonus += boostLevel == 1 ? info.attack >> 1 : boostLevel == 2 ? info.attack * 6 / 5 : info.attack << 1;
		reach = info.range + rangeBonus;
		// A catapult is two cells wide.
		reachRight = unitType == 4 ? reach + 1 : reach;
		idleAnim.x = info.spriteId;
		attackAnim.x = info.spriteId + 2;
		victoryAnim.x = info.spriteId + 4;
		idleAnim.originX = idleAnim.x;
		attackAnim.originX = attackAnim.x;
		victoryAnim.originX = victoryAnim.x;
	}

	/** Drawn greyed while it cannot be placed where it is. */
	public void draw() {
		Enemy.sprite.selectGroup(currentAnim.originX);
		int sx = MapRenderer.screenX(unitType == 4 ? x + battle.mapView.map.tileWidth / 2 : x)
				- (Enemy.sprite.getCurrentWidth() - Enemy.sprite.getCurrentOriginX());
		int sy = MapRenderer.screenY(y) - Enemy.sprite.getCurrentOriginY();
		if (deployed || canPlace)
			Enemy.sprite.drawCurrent(sx, sy, 0);
		else
			Enemy.sprite.drawCurrentEx(sx, sy, 0, 0, 100);
	}

	/** The cells within reach, tinted red where the unit cannot be placed. */
	public void drawRange() {
		int w = battle.mapView.map.tileWidth;
		int h = battle.mapView.map.tileHeight;
		GraphicsUtil.fillAlphaRect(MapRenderer.screenX((x / w - reach) * w), MapRenderer.screenY((y / h - reach) * h),
				(reachRight + reach + 1) * w, (reach * 2 + 1) * h, deployed || canPlace ? 16777215 : 16711680, 30);
	}
}
