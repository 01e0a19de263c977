package game.core.data;

import javax.microedition.lcdui.Image;

public class DataFile {

	public Image sheet;

	public DataFile(String name) {
	}

	public DataFile(String name, boolean parts) {
	}

	public DataFile(String name, int count, int images) {
	}

	public void open() {
	}

	public void load() {
	}

	public void release() {
	}

	public Image getImage(int i) {
		return null;
	}

	public Image getEffectImage(int i, byte code) {
		return null;
	}

	public Image getPalettedImage(int i, byte code, int level) {
		return null;
	}

	public String getString(int i) {
		return null;
	}

	public byte[] getData() {
		return null;
	}

	public int getOffset(int id) {
		return 0;
	}

	public int getFrameX(int i) {
		return 0;
	}

	public int getFrameY(int i) {
		return 0;
	}
}
