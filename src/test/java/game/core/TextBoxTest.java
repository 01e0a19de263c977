/*
 * Checks TextBox's wrapping, character-by-character reveal, colour switching at a separator and
 * alignment. Each check draws into a fresh white 240x100 image and counts the pixels nearer to a
 * colour than to white. screen() points GameCanvas.graphics at the new image, which is where the
 * box's drawing lands. Expected positions come from the loaded font's textWidth.
 */
package game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import game.core.text.TextRenderer;

public class TextBoxTest {

	static TextRenderer font = new TextRenderer();

	@BeforeClass
	public static void device() {
		GameHarness.start();
		font.load(TextBoxTest.class.getResourceAsStream("/font"));
	}

	static Image screen() {
		Image img = Image.createImage(240, 100);
		GameCanvas.graphics = img.getGraphics();
		return img;
	}

	/** Pixels in the region nearer to rgb than to white (text is smoothed on a white image). */
	public static int count(Image img, int rgb, int x, int y, int w, int h) {
		int[] p = new int[w * h];
		img.getRGB(p, 0, w, x, y, w, h);
		int n = 0;
		for (int i = 0; i < p.length; i++) {
			// A black pixel checked against 0 has distance 0, against white 3 × 255² = 195075, so
			// it counts.
			if (dist(p[i], rgb) < dist(p[i], 0xFFFFFF)) {
				n++;
			}
		}
		return n;
	}

	static int dist(int a, int b) {
		int d = 0;
		for (int shift = 0; shift < 24; shift += 8) {
			// Shifts 0, 8 and 16 take the blue, green and red bytes; alpha is left out.
			int c = (a >> shift & 255) - (b >> shift & 255);
			d += c * c;
		}
		return d;
	}

	@Test
	public void wrapTextBreaksAtTheSeparatorAndAtTheWidth() {
		// Rows must fit 60 pixels. Joined back together, they must give the text before the
		// separator, and "完" must stand alone on the last row.
		String[] rows = TextBox.wrapText("天下大势，分久必合，合久必分\n完", '\n', 60);
		assertEquals("完", rows[rows.length - 1]);
		assertTrue(rows.length > 3);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < rows.length - 1; i++) {
			assertTrue(font.textWidth(rows[i]) <= 60);
			all.append(rows[i]);
		}
		assertEquals("天下大势，分久必合，合久必分", all.toString());

		TextBox box = new TextBox();
		box.setText("曹操：来了\n刘备：走");
		assertEquals("刘备：走", box.getLine(1));
	}

	@Test
	public void advanceRevealsACharacterAFrameAndFiveShowsAll() {
		TextBox box = new TextBox();
		box.setText("曹操来了");
		box.setArea(160, 60);
		box.setPosition(10, 20);
		Image one = screen();
		assertFalse(box.advance(268435455));
		int w = font.textWidth("曹");
		assertTrue(count(one, 0, 10, 20, w, 20) > 0);
		// After the first reveal, nothing may be inked to the right of the first character or
		// above y = 20.
		assertEquals(0, count(one, 0, 10 + w, 0, 200, 100) + count(one, 0, 0, 0, 240, 20));
		assertFalse(box.advance(268435455));
		Image all = screen();
		// 53 shows the rest at once and returns true; the fourth character sits at 10 + 3w.
		assertTrue(box.advance(53));
		assertTrue(count(all, 0, 10 + 3 * w, 20, w, 20) > 0);
		assertTrue(box.advance(268435455));
	}

	@Test
	public void separatorSwitchesToTheHighlightColourAndBack() {
		TextBox box = new TextBox();
		box.setText("甲甲|乙乙|丙丙");
		box.setSeparator('|');
		box.setColors(0x0000FF, 0xFF0000);
		Image img = screen();
		box.draw(0, 0, null, 0, 0);
		int w = font.textWidth("甲甲");
		assertEquals(0, count(img, 0xFF0000, 0, 0, w, 20));
		assertTrue(count(img, 0x0000FF, 0, 0, w, 20) > 0);
		assertEquals(0, count(img, 0x0000FF, w, 0, w, 20));
		assertTrue(count(img, 0xFF0000, w, 0, w, 20) > 0);
		assertTrue(count(img, 0x0000FF, 2 * w, 0, w, 20) > 0);
	}

	@Test
	public void alignCentresTheRowsInTheBox() {
		TextBox box = new TextBox();
		box.setText("甲");
		box.setArea(200, 80);
		box.setAlign(3);
		Image img = screen();
		box.draw(20, 0, null, 0, 0);
		int w = font.textWidth("甲");
		// Align 3 in a 200×80 area drawn at x 20 centres the row on x 120 and between y 20 and 60,
		// so ink is allowed only within w of 120 in that band.
		assertEquals(0, count(img, 0, 0, 0, 120 - w, 100) + count(img, 0, 120 + w, 0, 120 - w, 100));
		assertEquals(0, count(img, 0, 0, 0, 240, 20) + count(img, 0, 0, 60, 240, 40));
		assertTrue(count(img, 0, 120 - w, 20, 2 * w, 40) > 0);
	}
}
