package game.engine.util;

import game.core.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers. All but drawBorderedString draw on GameCanvas.graphics.
 */
public class GraphicsUtil {

	/** Height of the tile fillAlphaRect repeats; it is 240 wide. */
	private static final int FILL_ROWS = 16;
	private static int[] fillPixels;
	private static Image fillTile;
	/** Colour and percent the fill tile was made for. */
	private static int fillKey;

	public static void init() {
		fillPixels = new int[240 * FILL_ROWS];
		fillTile = null;
	}

	/** Text in the font set on g, in color with a 1-pixel outline in border. */
	public static void drawBorderedString(Graphics g, String s, int x, int y, int anchor, int color, int border) {
		g.setColor(border);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * The w x h cell at (srcX, srcY) of img, with its top-left at (dstX, dstY), or its top-right
	 * for an anchor with Graphics.RIGHT.
	 */
	public static void drawRegion(Image img, int dstX, int dstY, int srcX, int srcY, int w, int h, int anchor) {
		if ((anchor & Graphics.RIGHT) != 0) {
			dstX -= w;
		}
		GameCanvas.graphics.drawRegion(img, srcX, srcY, w, h, 0, dstX, dstY, Graphics.TOP | Graphics.LEFT);
	}

	/** Fills a rectangle with rgb at percent opacity (100 = opaque). */
	public static void fillAlphaRect(int x, int y, int w, int h, int rgb, int percent) {
		int key = percent << 24 | rgb & 0xFFFFFF;
		if (fillTile == null || key != fillKey) {
			int argb = 255 * percent / 100 << 24 | rgb & 0xFFFFFF;
			for (int i = 0; i < fillPixels.length; i++) {
				fillPixels[i] = argb;
			}
			fillTile = Image.createRGBImage(fillPixels, 240, FILL_ROWS, true);
			fillKey = key;
		}
		Graphics g = GameCanvas.graphics;
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int ty = y; ty < y + h; ty += FILL_ROWS) {
			for (int tx = x; tx < x + w; tx += 240) {
				g.drawImage(fillTile, tx, ty, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Draws a sprite part whose top-left sits at (partX, partY) inside a groupW x groupH box whose
	 * top-left is (x, y). The group transform mirrors or turns the part's place in the box and
	 * adds to the part's own transform (both Sprite.TRANS_* codes).
	 */
	public static void drawSpriteFrame(Image part, int partX, int partY, int x, int y, int groupW, int groupH, int partTransform, int groupTransform) {
		int w = part.getWidth();
		int h = part.getHeight();
		if (partTransform >= 4) {
			w = h;
			h = part.getWidth();
		}
		int g = bits(groupTransform);
		int p = bits(partTransform);
		if (g >= 4) {
			// turned a quarter: x and y change places, and so do the part's own mirrors
			int t = partX;
			partX = partY;
			partY = t;
			t = w;
			w = h;
			h = t;
			t = groupW;
			groupW = groupH;
			groupH = t;
			p = p & 4 | (p & 1) << 1 | p >> 1 & 1;
		}
		if ((g & 2) != 0) {
			partX = groupW - partX - w;
		}
		if ((g & 1) != 0) {
			partY = groupH - partY - h;
		}
		GameCanvas.drawImage(part, x + partX, y + partY, bits(g ^ p));
	}

	/**
	 * A Sprite transform as bits: 4 swaps x and y first, then 2 mirrors x and 1 mirrors y. The
	 * mapping is its own inverse.
	 */
	private static int bits(int transform) {
		return transform < 4 ? transform : 4 | (transform & 1) << 1 | transform >> 1 & 1;
	}
}
