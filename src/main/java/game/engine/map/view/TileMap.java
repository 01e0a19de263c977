package game.engine.map.view;

public class TileMap {

	public int[] cells;
	public int columns;
	public int rows;
	public int tileWidth;
	public int tileHeight;
}
