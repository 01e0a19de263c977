package app.battle;

public class GameConfig {

	public static int frameDelay = 100;
	public static int[] baseStats;
	public static int[] baseLevels;
	public static int[] campX;
	public static int[] campY;
	public static int[] spawnX;
	public static int[] spawnY;
	public static int[] spawnLayers;
	public static int[] altSpawnX;
	public static int[] altSpawnY;
	public static int[] altSpawnLayers;
	public static String[] soldierNames;
	public static String[] officerNames;
	public static String[] civilianNames;
	public static String[] messengerNames;
}
