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
	/** Speaker names shown with the soldier, officer, civilian and messenger portraits. */
	public static String[] soldierNames = { "士兵", "曹兵", "蜀兵", "吴兵", "黄巾兵", "董卓兵", "袁兵", "西凉兵", "守卫", "哨兵", "伤兵", "老兵" };
	public static String[] officerNames = { "校尉", "都尉", "偏将", "副将", "裨将", "参军", "主簿" };
	public static String[] civilianNames = { "百姓", "村民", "老者", "商人" };
	public static String[] messengerNames = { "传令兵", "探马" };
}
