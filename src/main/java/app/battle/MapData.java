package app.battle;

/** Tile tables of the loaded stage, by tile index; TileMapView.loadTiles fills them. */
public class MapData {

	/** Whether the tile is drawn at all. */
	public static boolean[] walkable;
	/** Image bin "mapNN" of the tile, 12 for none. */
	public static int[] tileKind;
	/** Frame in the bin (bits 0-9) and Sprite transform (bits 12-14). */
	public static int[] tileData;
}
