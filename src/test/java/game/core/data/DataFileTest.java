/*
 * Tests for DataFile packs. Image packs decode images and leave the last one in the sheet field,
 * and released images are decoded again. Text packs give strings before load, the NpcImageCache
 * loader picks sprite groups and draws them, and effect and paletted variants come from pixels and
 * are cached.
 */
package game.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.battle.NpcImageCache;
import game.core.GameCanvas;
import game.core.GameHarness;

public class DataFileTest {

	@BeforeClass
	public static void device() {
		GameHarness.start();
	}

	/**
	 * Reads one pixel as packed ARGB by asking getRGB for a 1x1 region, with scan length 1, into a
	 * one-element array.
	 */
	static int argb(Image img, int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0];
	}

	@Test
	public void imagePackGivesImageAndLeavesItInSheet() throws Exception {
		DataFile pack = new DataFile("ui01", 94, 94);
		pack.load();
		Image titles = pack.getImage(78);
		assertSame(titles, pack.sheet);
		assertEquals(79, titles.getWidth());
		assertEquals(170, titles.getHeight());
	}

	@Test
	public void releasedImagesAreDecodedAgainOnDemand() throws Exception {
		DataFile pack = new DataFile("ui04", 11, 11);
		pack.load();
		Image before = pack.getImage(5);
		pack.release();
		Image after = pack.getImage(5);
		assertNotSame(before, after);
		assertEquals(936, after.getWidth());
	}

	@Test
	public void textPackGivesStringsBeforeLoad() throws Exception {
		DataFile items = new DataFile("item", 2, 0);
		String line = items.getString(0);
		// The string must contain a fullwidth colon with text before it.
		assertTrue(line.indexOf('\uFF1A') > 0);
		items.load();
	}

	@Test
	public void recordFileFeedsSpriteGroupsThatDrawTheirParts() throws Exception {
		new NpcImageCache();
		Image screen = Image.createImage(60, 60);
		// drawCurrent draws through GameCanvas.graphics, so pointing it at this image lets the
		// test read the drawn pixels back.
		GameCanvas.graphics = screen.getGraphics();
		NpcImageCache.loader.selectGroup(1664);
		assertEquals(24, NpcImageCache.loader.getCurrentWidth());
		assertEquals(32, NpcImageCache.loader.getCurrentOriginY());
		NpcImageCache.loader.drawCurrent(10, 10, 0);
		// Drawn at x 10 with width 24, pixel x 20 lies inside and differs from the untouched
		// (5,5), while x 40 lies past 34 and still matches it.
		assertTrue(argb(screen, 20, 20) != argb(screen, 5, 5));
		assertTrue(argb(screen, 40, 20) == argb(screen, 5, 5));
	}

	@Test
	public void variantsAreComputedFromThePixelsAndKept() throws Exception {
		DataFile icons = new DataFile("ui03", 53, 53);
		int plain = argb(icons.getImage(41), 12, 12);
		// Effect code -1 gives back the plain image itself.
		assertSame(icons.getImage(41), icons.getEffectImage(41, (byte) -1));
		Image greyed = icons.getEffectImage(41, (byte) 100);
		assertSame(greyed, icons.sheet);
		assertSame(greyed, icons.getEffectImage(41, (byte) 100));
		int grey = argb(greyed, 12, 12);
		// The red and green channels must differ first, so the equal channels of the grey variant
		// show a real change.
		assertTrue((plain >> 16 & 255) != (plain >> 8 & 255));
		assertEquals(grey >> 16 & 255, grey >> 8 & 255);
		assertEquals(grey >> 8 & 255, grey & 255);

		int flash = argb(icons.getEffectImage(41, (byte) 4), 12, 12);
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue((flash >> shift & 255) >= (plain >> shift & 255));
		}
		int hit = argb(icons.getEffectImage(41, (byte) 5), 12, 12);
		assertTrue((hit >> 16 & 255) > 2 * (hit >> 8 & 255));

		// Code 45 scales alpha to 255*45/100, which integer division makes 114; the paletted level
		// 50 below gives 127 the same way.
		assertEquals(255 * 45 / 100, argb(icons.getEffectImage(41, (byte) 45), 12, 12) >>> 24);
		assertEquals(127, argb(icons.getPalettedImage(41, (byte) -1, 50), 12, 12) >>> 24);
		assertEquals(plain, argb(icons.getPalettedImage(41, (byte) -1, 100), 12, 12));
	}
}
