package game.engine.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {

	public static void init() {
	}

	public static void drawBorderedString(Graphics g, String s, int x, int y, int anchor, int color, int border) {
	}

	public static void drawRegion(Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
	}

	public static void fillAlphaRect(int x, int y, int w, int h, int rgb, int percent) {
	}

	public static void drawSpriteFrame(Image part, int partX, int partY, int x, int y, int groupW, int groupH, int partTransform, int groupTransform) {
	}
}
