package game.core.text;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the colour set on g, with the device font that "/font" names: three bytes, the
 * face, style and size of Font.getFont. Until load() it uses the default font. The font is
 * shared by all renderers and by TextBox.
 */
public class TextRenderer {

	private static Font font = Font.getDefaultFont();

	/** Reads the font; on a read error the font stays as it was. */
	public void load(InputStream in) {
		try {
			font = Font.getFont(in.read(), in.read(), in.read());
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void drawText(Graphics g, String s, int x, int y) {
		drawText(g, s, x, y, 0);
	}

	public void drawText(Graphics g, String s, int x, int y, int anchor) {
		Font old = g.getFont();
		g.setFont(font);
		g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
		g.setFont(old);
	}

	public int textWidth(String s) {
		return font.stringWidth(s);
	}

	public int getHeight() {
		return font.getHeight();
	}
}
