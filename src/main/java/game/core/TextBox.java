package game.core;

public class TextBox {

	public void setText(String s) {
	}

	public String getLine(int i) {
		return null;
	}

	public void setArea(int w, int h) {
	}

	public void setClipSize(int w, int h) {
	}

	public void setLineGap(int gap) {
	}

	public void setColors(int normal, int highlight) {
	}

	public void setSeparator(char c) {
	}

	public void setAlign(int align) {
	}

	public void setPosition(int x, int y) {
	}

	public void wrap(int width, char sep) {
	}

	public static String[] wrapText(String s, char sep, int width) {
		return null;
	}

	public boolean advance(int key) {
		return true;
	}

	public void draw(int x, int y, Object g, int first, int anchor) {
	}
}
