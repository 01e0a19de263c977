package game.core.text;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {

	public void load(InputStream in) {
	}

	public void drawText(Graphics g, String s, int x, int y) {
	}

	public void drawText(Graphics g, String s, int x, int y, int anchor) {
	}

	public int textWidth(String s) {
		return 0;
	}
}
