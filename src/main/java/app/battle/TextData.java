package app.battle;

public class TextData {

	public static int count;
	public static String[] options;
}
