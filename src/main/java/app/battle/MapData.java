package app.battle;

public class MapData {

	public static boolean[] walkable;
	public static int[] tileKind;
	public static int[] tileData;
}
