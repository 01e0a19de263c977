package game.core.bg;

import javax.microedition.lcdui.Graphics;

public class RightBackground {

	public void init(int w, int h) {
	}

	public void paint(Graphics g, int x, int y) {
	}
}
