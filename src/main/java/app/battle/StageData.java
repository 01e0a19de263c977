package app.battle;

public class StageData {

	public static int[] mapX;
	public static int[] mapY;
	public static String[] stageTitles;
}
