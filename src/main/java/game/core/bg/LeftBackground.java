package game.core.bg;

import javax.microedition.lcdui.Graphics;

public class LeftBackground {

	public void init(int w, int h) {
	}

	public void paint(Graphics g, int x, int y) {
	}
}
