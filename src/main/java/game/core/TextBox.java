package game.core;

import game.core.text.TextRenderer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text: lines split on '\n' (getLine), rows wrapped to the area's width, drawn in
 * the normal colour, where each separator character switches to the highlight colour and back.
 * advance() reveals it a character at a time.
 */
public class TextBox {

	private static final TextRenderer font = new TextRenderer();

	private String text = "";
	private String[] lines;
	private String[] rows;
	/** Characters in rows, and how many of them are revealed. */
	private int total;
	private int shown;
	private int width = 240;
	private int height = 320;
	private int gap;
	private int normal;
	private int highlight;
	private char separator;
	private int align;
	private int x;
	private int y;

	public void setText(String s) {
		text = s;
		lines = wrapText(s, '\n', Integer.MAX_VALUE);
		wrap(width, '\n');
	}

	public String getLine(int i) {
		return lines[i];
	}

	/** Sets the box and wraps the text to its width. */
	public void setArea(int w, int h) {
		setClipSize(w, h);
		wrap(w, '\n');
	}

	/** Sets the box without wrapping again; rows below its height are not drawn. */
	public void setClipSize(int w, int h) {
		width = w;
		height = h;
	}

	public void setLineGap(int gap) {
		this.gap = gap;
	}

	public void setColors(int normal, int highlight) {
		this.normal = normal;
		this.highlight = highlight;
	}

	public void setSeparator(char c) {
		separator = c;
	}

	/** Graphics.HCENTER centres each row in the box, Graphics.VCENTER the rows in its height. */
	public void setAlign(int align) {
		this.align = align;
	}

	/** Where advance() draws the box (top-left). */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Breaks the text into rows at sep and where a row would pass width pixels; hides it. */
	public void wrap(int width, char sep) {
		rows = wrapText(text, sep, width);
		total = 0;
		for (int i = 0; i < rows.length; i++) {
			total += rows[i].length();
		}
		shown = 0;
	}

	public static String[] wrapText(String s, char sep, int width) {
		Vector out = new Vector();
		int start = 0;
		int w = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == sep) {
				out.addElement(s.substring(start, i));
				start = i + 1;
				w = 0;
				continue;
			}
			int cw = font.textWidth(s.substring(i, i + 1));
			if (w + cw > width && i > start) {
				out.addElement(s.substring(start, i));
				start = i;
				w = 0;
			}
			w += cw;
		}
		String[] rows = new String[out.size()];
		out.copyInto(rows);
		return rows;
	}

	/**
	 * Reveals one more character, or all of them for 5 or fire, and draws the revealed part at
	 * the position. Returns true once all is shown.
	 */
	public boolean advance(int key) {
		if (key == 53 || key == -5) {
			shown = total;
		} else if (shown < total) {
			shown++;
		}
		paint(x, y, 0, 0, shown);
		return shown == total;
	}

	/** Draws the whole box from row first; anchor places the box at (x, y). g is unused. */
	public void draw(int x, int y, Object g, int first, int anchor) {
		paint(x, y, first, anchor, total);
	}

	private void paint(int x, int y, int first, int anchor, int limit) {
		Graphics g = GameCanvas.graphics;
		int lh = font.getHeight() + gap;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width >> 1;
		}
		if ((align & Graphics.VCENTER) != 0) {
			y += (height + gap - Math.min(rows.length - first, (height + lh - 1) / lh) * lh) >> 1;
		}
		boolean centre = ((anchor | align) & Graphics.HCENTER) != 0;
		boolean high = false;
		for (int r = 0; r < rows.length && limit > 0 && (r - first) * lh < height; r++) {
			String row = rows[r];
			int end = Math.min(row.length(), limit);
			int rx = centre ? x + (width - font.textWidth(row)) / 2 : x;
			int start = 0;
			for (int i = 0; i <= end; i++) {
				if (i == end || row.charAt(i) == separator) {
					String part = row.substring(start, i);
					if (r >= first) {
						g.setColor(high ? highlight : normal);
						font.drawText(g, part, rx, y + (r - first) * lh);
					}
					rx += font.textWidth(part);
					start = i + 1;
					if (i < end) {
						high = !high;
					}
				}
			}
			limit -= row.length();
		}
	}
}
