package app.battle;

/** The stage-map page: marker positions and titles, by stage - 1. */
public class StageData {

	/** Marker top-left on the stage map, five rows of six from the top left, turning at each end. */
	public static int[] mapX = { 18, 56, 94, 132, 170, 208, 208, 170, 132, 94, 56, 18, 18, 56, 94, 132, 170, 208,
			208, 170, 132, 94, 56, 18, 18, 56, 94, 132, 170, 208 };
	public static int[] mapY = { 56, 62, 52, 61, 53, 60, 97, 101, 94, 102, 93, 103, 134, 143, 135, 142, 138, 144,
			175, 185, 179, 183, 176, 184, 217, 224, 220, 226, 216, 225 };
	public static String[] stageTitles = { "黄巾之乱", "颍川破贼", "陈留起兵", "讨伐董卓", "荥阳之战", "兖州平乱", "濮阳之战",
			"定陶之战", "宛城之战", "下邳擒布", "白马解围", "延津之战", "乌巢劫粮", "官渡之战", "长坂坡", "邺城之战", "南皮之战",
			"白狼山", "赤壁之战", "南郡之战", "潼关之战", "渭南之战", "濡须口", "合肥之战", "汉中之战", "定军山", "阳平关",
			"樊城之战", "麦城之战", "一统天下" };
}
