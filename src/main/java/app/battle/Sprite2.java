package app.battle;

import game.sprite.SpriteGroupCache;

public class Sprite2 {

	public static SpriteGroupCache sprite;
	public int x;
	public int y;
	public int hp;
	public int maxHp;
	public int typeId;
	public int rank;
	public boolean isBoss;
	public boolean escaped;
	public boolean stunned;
	public boolean burning;
	public int burnTimer;

	public Sprite2(int monsterId, int layer, BattleScreen battle) {
	}

	public void setPosition(int x, int y) {
	}

	public void update() {
	}

	public void draw() {
	}

	public void preload() {
	}
}
