package game.engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import game.core.GameCanvas;
import game.core.GameHarness;
import game.core.TextBoxTest;
import game.core.bg.LeftBackground;
import game.core.bg.RightBackground;

public class GraphicsUtilTest {

	@BeforeClass
	public static void device() {
		GameHarness.start();
		GraphicsUtil.init();
	}

	static Image screen(int w, int h) {
		Image img = Image.createImage(w, h);
		GameCanvas.graphics = img.getGraphics();
		return img;
	}

	static int rgb(Image img, int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xFFFFFF;
	}

	static int[] pixels(Image img) {
		int[] p = new int[img.getWidth() * img.getHeight()];
		img.getRGB(p, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return p;
	}

	/** 4x2: left half red, right half blue. */
	static Image part() {
		int[] p = { 0xFFFF0000, 0xFFFF0000, 0xFF0000FF, 0xFF0000FF, 0xFFFF0000, 0xFFFF0000, 0xFF0000FF, 0xFF0000FF };
		return Image.createRGBImage(p, 4, 2, true);
	}

	@Test
	public void borderedStringIsOutlined() {
		Image img = screen(60, 30);
		GraphicsUtil.drawBorderedString(img.getGraphics(), "中", 10, 5, 0, 0xFF0000, 0x000000);
		assertTrue(TextBoxTest.count(img, 0xFF0000, 0, 0, 60, 30) > 0);
		assertTrue(TextBoxTest.count(img, 0x000000, 0, 0, 60, 30) > 0);
		assertEquals(0, TextBoxTest.count(img, 0x000000, 0, 0, 8, 30));
	}

	@Test
	public void alphaFillBlendsOnlyInsideAndKeepsTheClip() {
		Image img = screen(300, 40);
		Graphics g = GameCanvas.graphics;
		g.setClip(0, 0, 290, 40);
		GraphicsUtil.fillAlphaRect(5, 5, 295, 30, 0x000000, 50);
		assertEquals(290, g.getClipWidth());
		int grey = rgb(img, 280, 30);
		assertTrue(grey > 0x606060 && grey < 0x909090);
		assertEquals(grey, rgb(img, 5, 5));
		assertEquals(0xFFFFFF, rgb(img, 4, 5));
		assertEquals(0xFFFFFF, rgb(img, 295, 20));
		GraphicsUtil.fillAlphaRect(0, 0, 10, 10, 0xFF0000, 100);
		assertEquals(0xFF0000, rgb(img, 0, 0));
	}

	@Test
	public void drawRegionTakesTheCellAndAnchorsIt() {
		Image img = screen(40, 10);
		GraphicsUtil.drawRegion(part(), 30, 0, 2, 0, 2, 2, Graphics.TOP | Graphics.RIGHT);
		GraphicsUtil.drawRegion(part(), 0, 5, 0, 0, 2, 2, 0);
		assertEquals(0x0000FF, rgb(img, 28, 0));
		assertEquals(0x0000FF, rgb(img, 29, 1));
		assertEquals(0xFFFFFF, rgb(img, 30, 0));
		assertEquals(0xFFFFFF, rgb(img, 27, 0));
		assertEquals(0xFF0000, rgb(img, 1, 6));
		assertEquals(0xFFFFFF, rgb(img, 2, 6));
	}

	@Test
	public void spriteFrameIsPlacedInItsGroupBoxAndTransformsCompose() {
		Image img = screen(40, 40);
		GraphicsUtil.drawSpriteFrame(part(), 1, 1, 0, 0, 10, 10, 0, 0);
		assertEquals(0xFF0000, rgb(img, 1, 1));
		assertEquals(0x0000FF, rgb(img, 3, 2));
		// group mirrored: the part moves to the other side of the box and turns round
		img = screen(40, 40);
		GraphicsUtil.drawSpriteFrame(part(), 1, 1, 0, 0, 10, 10, 0, 2);
		assertEquals(0x0000FF, rgb(img, 5, 1));
		assertEquals(0xFF0000, rgb(img, 8, 2));
		// mirrored part in a mirrored group faces the first way again
		GraphicsUtil.drawSpriteFrame(part(), 1, 1, 20, 0, 10, 10, 2, 2);
		assertEquals(0xFF0000, rgb(img, 25, 1));
		// group turned a quarter clockwise: x and y change places
		GraphicsUtil.drawSpriteFrame(part(), 1, 1, 0, 20, 10, 10, 0, 5);
		assertEquals(0xFF0000, rgb(img, 7, 21));
		assertEquals(0x0000FF, rgb(img, 8, 24));
		assertEquals(0xFFFFFF, rgb(img, 6, 21));
	}

	@Test
	public void stageOverlaysMoveEachFrameAndDriftApart() {
		LeftBackground left = new LeftBackground();
		RightBackground right = new RightBackground();
		left.init(240, 320);
		right.init(240, 320);
		Image a = screen(240, 320);
		left.paint(a.getGraphics(), 0, 0);
		Image b = screen(240, 320);
		left.paint(b.getGraphics(), 0, 0);
		right.paint(screen(240, 320).getGraphics(), 0, 0);
		Image c = screen(240, 320);
		right.paint(c.getGraphics(), 0, 0);
		assertFalse(Arrays.equals(pixels(a), pixels(b)));
		assertFalse(Arrays.equals(pixels(b), pixels(c)));
	}
}
