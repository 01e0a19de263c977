package game.engine.map.view;

/**
 * A loaded map: one code per cell, row-major and columns wide. -1 free ground, 0 scenery, 1 road
 * (the enemies' way, and ground for type-7 units), 2 base, 9 a placed unit, 10 a type-7 unit.
 */
public class TileMap {

	public int[] cells;
	public int columns;
	public int rows;
	public int tileWidth;
	public int tileHeight;
}
