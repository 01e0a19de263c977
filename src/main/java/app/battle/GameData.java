package app.battle;

public class GameData {

	public static String[] names;
	public static int[] attacks;
	public static int[] kinds;
	public static int[][] skills;
	public static int[] spriteIds;
}
