package app.battle;

/**
 * The battle option menu (state 3): count rows, whose codes BattleScreen.menuCodes packs 4 bits
 * a row. options is the label of each code: 0 resume, 1 hero list, 2 help (owner screen 4),
 * 3 volume (owner screen 3), 4 back to the main menu.
 */
public class TextData {

	public static int count = 5;
	public static String[] options = { "继续游戏", "武将一览", "游戏帮助", "音量设置", "返回主菜单" };
}
