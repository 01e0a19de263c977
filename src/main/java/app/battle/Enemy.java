package app.battle;

import game.engine.map.view.TileMap;
import game.sprite.SpriteGroupCache;

/**
 * An enemy. It walks the stage's road (cells 1, or 10 under a supply unit) cell by cell from its
 * spawn cell to the camp (a cell 2), where it takes energy, drops to 0 hp and is removed by
 * BattleScreen like a killed one.
 */
public class Enemy {

	/** The hero and troop sprite groups of "opendata", which CampScreen draws too. */
	public static SpriteGroupCache sprite;
	public int x;
	public int y;
	public int hp;
	public int maxHp;
	public int monsterId;
	public int rank;
	public boolean isBoss;
	public boolean escaped;
	public boolean stunned;
	public boolean burning;
	public int burnTimer;
	/** Frames a dancer's stun lasts once no jade skill (jadeEffectTimer) holds it. */
	int stunTimer;
	private BattleScreen battle;
	private int spriteId;
	private int speed;
	private int frame;
	private boolean left;
	private int col;
	private int row;
	private int lastCol;
	private int lastRow;

	/** Column and row steps of the directions 0 up, 1 down, 2 left, 3 right. */
	private static final int[] DX = { 0, 0, -1, 1 };
	private static final int[] DY = { -1, 1, 0, 0 };
	/**
	 * Troop class by class id (the values of BattleTables.unitIconIds) as rank * 10 + tier: rank 1
	 * infantry, 2 archers and other ranged, 3 cavalry; tier 0-2 as in unitNames, e.g. 短兵 长兵 战车.
	 */
	private static final int[] CLASSES = { 0, 11, 0, 10, 21, 20, 0, 0, 32, 22, 22, 10, 0, 0, 20, 21, 22, 30, 0, 20,
			10, 0, 0, 0, 0, 10, 12, 0, 0, 0, 21, 31 };
	/** Base hp by rank: infantry lasts longest, cavalry least (CampScreen's troop notes). */
	private static final int[] HP = { 0, 100, 70, 50 };

	static {
		new SpriteProvider();
		sprite = SpriteProvider.cache;
	}

	/**
	 * monsterId indexes BattleTables.unitNames: a class name is a troop, any other name a general
	 * (a boss). layer is the spawn point's layer; the road alone leads the way. Hp grows with the
	 * stage's strength in percent (BattleTables.enemyStrength) and, in endless mode, by 5% a wave.
	 */
	public Enemy(int monsterId, int layer, BattleScreen battle) {
		this.battle = battle;
		this.monsterId = monsterId;
		int cls = CLASSES[BattleTables.unitIconIds[monsterId]];
		isBoss = BattleTables.unitIconIds[monsterId] != monsterId;
		rank = cls / 10;
		speed = rank == 3 ? 2 : 1;
		maxHp = HP[rank] * (2 + cls % 10) / 2 * (isBoss ? 5 : 1)
				* BattleTables.enemyStrength[battle.stage > 30 ? 29 : battle.stage - 1] / 100;
		if (battle.endlessMode)
			maxHp += maxHp * battle.endlessWave / 20;
		hp = maxHp;
		// Troops use the class sprites CampScreen shows (142, 218, 949), two walking frames a tier.
		spriteId = isBoss ? 1100 + monsterId * 2 : (rank == 1 ? 142 : rank == 2 ? 218 : 949) + cls % 10 * 2;
	}

	/** Map pixels, the spawn cell's bottom centre. */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		col = x / battle.mapView.map.tileWidth;
		row = y / battle.mapView.map.tileHeight;
		lastCol = -1;
	}

	/**
	 * Burns, counts the stun down and walks speed pixels (cavalry 2, others 1) a frame toward the
	 * centre of the next road cell. Nothing moves while the battle waits.
	 */
	public void update() {
		if (battle.waiting || hp <= 0)
			return;
		if (burning) {
			hp -= maxHp / 250 + 1;
			if (--burnTimer <= 0)
				burning = false;
		}
		if (stunned) {
			if (battle.jadeEffectTimer == 0 && --stunTimer <= 0)
				stunned = false;
			return;
		}
		frame++;
		TileMap map = battle.mapView.map;
		for (int i = 0; i < speed; i++) {
			int tx = col * map.tileWidth + map.tileWidth / 2;
			int ty = row * map.tileHeight + map.tileHeight - 1;
			if (x == tx && y == ty) {
				if (map.cells[row * map.columns + col] == 2) {
					// At the camp: a general takes 10 energy, a troop 5.
					escaped = true;
					hp = 0;
					battle.curEnergy -= isBoss ? 10 : 5;
					if (battle.curEnergy < 0)
						battle.curEnergy = 0;
					battle.flashHit = true;
					return;
				}
				if (!nextCell(map))
					return;
				tx = col * map.tileWidth + map.tileWidth / 2;
				ty = row * map.tileHeight + map.tileHeight - 1;
			}
			if (x != tx)
				left = tx < x;
			x += tx > x ? 1 : tx < x ? -1 : 0;
			y += ty > y ? 1 : ty < y ? -1 : 0;
		}
	}

	/** Steps the target to the neighbouring road or camp cell it did not come from. */
	private boolean nextCell(TileMap map) {
		for (int d = 0; d < 4; d++) {
			int c = col + DX[d];
			int r = row + DY[d];
			if (c < 0 || r < 0 || c >= map.columns || r >= map.rows || c == lastCol && r == lastRow)
				continue;
			int code = map.cells[r * map.columns + c];
			if (code == 1 || code == 10 || code == 2) {
				lastCol = col;
				lastRow = row;
				col = c;
				row = r;
				return true;
			}
		}
		return false;
	}

	public void draw() {
		if (hp <= 0)
			return;
		sprite.selectGroup(spriteId + (frame >> 1 & 1));
		sprite.drawCurrent(MapRenderer.screenX(x) - (sprite.getCurrentWidth() - sprite.getCurrentOriginX()),
				MapRenderer.screenY(y) - sprite.getCurrentOriginY(), left ? 2 : 0);
	}

	/** Loads the part images of the walking frames (SpriteGroupCache.loadParts touches each part). */
	public void preload() {
		for (int i = 0; i < 2; i++) {
			sprite.selectGroup(spriteId + i);
			sprite.loadParts();
		}
	}
}
