package app.battle;

public class BattleUnit {

	public MonsterInfo info;
	public int heroId;
	public int unitType;
	public int x;
	public int y;
	public int col;
	public int row;
	public int sortY;
	public int boostLevel;
	public int atkBonus;
	public int defBonus;
	public int spdBonus;
	public boolean canPlace;
	public boolean deployed;
	public boolean locked;
	public boolean empowered;
	public boolean dirty;
	public Point currentAnim;
	public Point idleAnim;
	public Point victoryAnim;

	public BattleUnit(int heroId, int layer, BattleScreen battle) {
	}

	public void setPosition(int x, int y) {
	}

	public void updatePlacement() {
	}

	public void update() {
	}

	public void gainExp(int exp) {
	}

	public void refreshStats() {
	}

	public void draw() {
	}

	public void drawRange() {
	}
}
