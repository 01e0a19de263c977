package game.core.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

/**
 * A packed resource file "/name": a big-endian int count, count int lengths, then the entries.
 * Image and part packs hold one PNG per entry, text packs UTF-8 text, record files the
 * SpriteGroup records. Images are decoded on demand and kept until release().
 */
public class DataFile {

	/** The image selected last by getImage, getEffectImage or getPalettedImage. */
	public Image sheet;

	private String name;
	private byte[] data;
	/** Start of each entry in data; offsets[count] is the file length. */
	private int[] offsets;
	private int count;
	/** Entries decoded by load(). */
	private int preload;
	private Image[] images;
	/** The last variant made of each entry, and its key (code << 8 | level). */
	private Image[] variants;
	private int[] variantKeys;

	/** A record file: read by open(). */
	public DataFile(String name) {
		this.name = name;
	}

	/** A sprite-part or tile pack, read at once. */
	public DataFile(String name, boolean parts) throws IOException {
		this.name = name;
		open();
	}

	/** An image or text pack of count entries; load() decodes its first images entries. */
	public DataFile(String name, int count, int images) throws IOException {
		this.name = name;
		this.preload = images;
		open();
	}

	/** Reads the whole file and its table of entries. */
	public void open() throws IOException {
		InputStream in = getClass().getResourceAsStream("/" + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		data = out.toByteArray();
		count = readInt(0);
		offsets = new int[count + 1];
		offsets[0] = 4 + 4 * count;
		for (int i = 0; i < count; i++) {
			offsets[i + 1] = offsets[i] + readInt(4 + 4 * i);
		}
		// no image is decoded yet
		release();
	}

	public void load() {
		for (int i = 0; i < preload; i++) {
			getImage(i);
		}
	}

	/** Frees the decoded images; they are decoded again when next asked for. */
	public void release() {
		images = new Image[count];
		variants = new Image[count];
		variantKeys = new int[count];
	}

	public Image getImage(int i) {
		if (images[i] == null) {
			images[i] = Image.createImage(data, offsets[i], offsets[i + 1] - offsets[i]);
		}
		sheet = images[i];
		return sheet;
	}

	/**
	 * Image i changed by code: -1 plain, 100 greyed, 4 flash (brightened), 5 hit (reddened), any
	 * other code an opacity in percent.
	 */
	public Image getEffectImage(int i, byte code) {
		if (code == -1) {
			return getImage(i);
		}
		if (code == 100 || code == 4 || code == 5) {
			return getPalettedImage(i, code, 100);
		}
		return getPalettedImage(i, (byte) -1, code & 255);
	}

	/** Image i changed by code (as getEffectImage) and faded to level percent (100 = unchanged). */
	public Image getPalettedImage(int i, byte code, int level) {
		int key = code << 8 | level;
		if (variants[i] == null || variantKeys[i] != key) {
			Image img = getImage(i);
			int w = img.getWidth();
			int h = img.getHeight();
			int[] p = new int[w * h];
			img.getRGB(p, 0, w, 0, 0, w, h);
			for (int k = 0; k < p.length; k++) {
				int r = p[k] >> 16 & 255;
				int g = p[k] >> 8 & 255;
				int b = p[k] & 255;
				if (code == 100) {
					r = g = b = (r * 30 + g * 59 + b * 11) / 100;
				} else if (code == 4) {
					r = r + 255 >> 1;
					g = g + 255 >> 1;
					b = b + 255 >> 1;
				} else if (code == 5) {
					r = r + 255 >> 1;
					g >>= 1;
					b >>= 1;
				}
				p[k] = (p[k] >>> 24) * level / 100 << 24 | r << 16 | g << 8 | b;
			}
			variants[i] = Image.createRGBImage(p, w, h, true);
			variantKeys[i] = key;
		}
		sheet = variants[i];
		return sheet;
	}

	/** Text entry i; text packs need no load(). */
	public String getString(int i) {
		try {
			return new String(data, offsets[i], offsets[i + 1] - offsets[i], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** The whole file. */
	public byte[] getData() {
		return data;
	}

	/** Byte offset of entry id in getData(). */
	public int getOffset(int id) {
		return offsets[id];
	}

	/** Width of frame i, from its PNG header. */
	public int getFrameWidth(int i) {
		return readInt(offsets[i] + 16);
	}

	/** Height of frame i, from its PNG header. */
	public int getFrameHeight(int i) {
		return readInt(offsets[i] + 20);
	}

	private int readInt(int at) {
		return (data[at] & 255) << 24 | (data[at + 1] & 255) << 16 | (data[at + 2] & 255) << 8 | data[at + 3] & 255;
	}
}
