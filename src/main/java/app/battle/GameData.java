package app.battle;

/**
 * Hero tables by hero id 0..34. Kinds: 0 lord, 1 infantry, 2 cavalry, 3 archers, 4 catapults,
 * 5 strategists, 6 dancers, 7 supply. Base strength and level come from /other.dat
 * (GameConfig.baseStats, baseLevels).
 */
public class GameData {

	public static String[] names = { "曹操", "夏侯惇", "夏侯渊", "乐进", "李典", "曹洪", "曹仁", "荀彧", "荀攸", "典韦",
			"刘晔", "于禁", "许褚", "满宠", "徐晃", "貂蝉", "郭嘉", "程昱", "吕布", "贾诩", "张辽", "关羽", "曹丕", "张郃",
			"甄姬", "赵云", "甘宁", "张飞", "魏延", "马超", "司马懿", "庞德", "黄忠", "曹彰", "诸葛亮" };
	/** Attack per hit before bonuses (the 攻击 of the boost popup). */
	public static int[] attacks = { 30, 28, 22, 30, 10, 30, 32, 24, 24, 36, 34, 24, 38, 36, 32, 10, 28, 10, 48, 28,
			38, 46, 28, 36, 10, 42, 30, 42, 36, 42, 32, 38, 34, 38, 34 };
	public static int[] kinds = { 0, 2, 3, 1, 7, 1, 1, 5, 5, 1, 4, 3, 1, 4, 2, 6, 5, 7, 2, 5, 2, 2, 3, 1, 6, 2, 3,
			2, 1, 2, 5, 1, 3, 2, 5 };
	/**
	 * Skill ids (>= 3, names in BattleScreen.skillNames[id - 3]), opened at levels 1, 15 and 30.
	 * 16 and 17 add vision (and 17 attack) in BattleScreen, 12 makes a strategist hit a group; the
	 * first skill of dancers and supply names what their class does. Kind 4 gets 19-23 from
	 * MonsterInfo.applyLevelBonus.
	 */
	public static int[][] skills = { { 6, 16, 17 }, { 4, 16, 17 }, { 5, 16, 17 }, { 3, 16, 17 },
			{ 26, 16, 17 }, { 3, 16, 17 }, { 3, 16, 17 }, { 12, 16, 17 }, { 12, 16, 17 }, { 3, 16, 17 },
			{ 19 }, { 5, 16, 17 }, { 3, 16, 17 }, { 19 }, { 4, 16, 17 }, { 7, 16, 17 }, { 12, 16, 17 },
			{ 26, 16, 17 }, { 4, 16, 17 }, { 12, 16, 17 }, { 4, 16, 17 }, { 4, 16, 17 }, { 5, 16, 17 },
			{ 3, 16, 17 }, { 8, 9, 16 }, { 4, 16, 17 }, { 5, 16, 17 }, { 4, 16, 17 }, { 3, 16, 17 },
			{ 4, 16, 17 }, { 12, 16, 17 }, { 3, 16, 17 }, { 5, 16, 17 }, { 4, 16, 17 }, { 12, 16, 17 } };
	/**
	 * First frame of the hero's sprite groups: idle, attack and victory, two frames each. Kinds
	 * 1-5 use their class sprite, which MonsterInfo remaps at levels 15 and 30.
	 */
	public static int[] spriteIds = { 700, 809, 184, 126, 760, 126, 126, 929, 929, 126, 1000, 184, 126, 1000, 809,
			720, 929, 760, 809, 929, 809, 809, 184, 126, 740, 809, 184, 809, 126, 809, 929, 126, 184, 809, 929 };
}
