package game.core.bg;

import javax.microedition.lcdui.Graphics;

/**
 * Stage overlay: light streaks falling across the screen and drifting left. RightBackground
 * drifts them right.
 */
public class LeftBackground {

	/** Sideways step per frame. */
	protected int drift = -2;
	private int width;
	private int height;
	private int[] xs = new int[24];
	private int[] ys = new int[24];

	public void init(int w, int h) {
		width = w;
		height = h;
		for (int i = 0; i < xs.length; i++) {
			xs[i] = i * 37 % w;
			ys[i] = i * 53 % h;
		}
	}

	/** Draws the streaks with their top-left area at (x, y) and moves them on. */
	public void paint(Graphics g, int x, int y) {
		g.setColor(0xDDE4FF);
		for (int i = 0; i < xs.length; i++) {
			g.drawLine(x + xs[i], y + ys[i], x + xs[i] + drift * 2, y + ys[i] + 6);
			xs[i] = (xs[i] + drift + width) % width;
			ys[i] = (ys[i] + 8) % height;
		}
	}
}
