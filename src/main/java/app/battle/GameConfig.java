package app.battle;

public class GameConfig {

	public static int frameDelay = 100;
	public static int[] baseStats;
	public static int[] baseLevels;
	/** Top-left map pixel of the camp image, over the 3x3 base cells, by stage - 1 (13 also endless). */
	public static int[] campX = { 292, 76, 196, 292, 76, 196, 292, 76, 196, 292, 76, 196, 292, 388, 196, 292, 76,
			196, 388, 76, 196, 292, 76, 196, 388, 76, 388, 388, 76, 388 };
	public static int[] campY = { 36, 276, 396, 36, 276, 396, 36, 276, 396, 36, 276, 396, 36, 156, 396, 36, 276,
			396, 156, 276, 396, 36, 276, 396, 156, 276, 156, 156, 276, 156 };
	/** Map pixel of the spawn cell's bottom centre, where enemies start, by stage - 1. */
	public static int[] spawnX = { 12, 420, 36, 12, 420, 36, 12, 420, 36, 12, 420, 36, 12, 12, 36, 12, 420, 36, 12,
			420, 36, 12, 420, 36, 12, 420, 12, 12, 420, 12 };
	public static int[] spawnY = { 239, 71, 23, 239, 71, 23, 239, 71, 23, 239, 71, 23, 239, 71, 23, 239, 71, 23, 71,
			71, 23, 239, 71, 23, 71, 71, 71, 71, 71, 71 };
	public static int[] spawnLayers = new int[30];
	/** Second spawn point of stages 14, 19, 25, 27, 28 and 30. */
	public static int[] altSpawnX = { 12, 12, 12, 12, 12, 12 };
	public static int[] altSpawnY = { 263, 263, 263, 263, 263, 263 };
	public static int[] altSpawnLayers = new int[6];
	/** Speaker names shown with the soldier, officer, civilian and messenger portraits. */
	public static String[] soldierNames = { "士兵", "曹兵", "蜀兵", "吴兵", "黄巾兵", "董卓兵", "袁兵", "西凉兵", "守卫", "哨兵", "伤兵", "老兵" };
	public static String[] officerNames = { "校尉", "都尉", "偏将", "副将", "裨将", "参军", "主簿" };
	public static String[] civilianNames = { "百姓", "村民", "老者", "商人" };
	public static String[] messengerNames = { "传令兵", "探马" };
}
