/*
 * Holds one composite sprite decoded from a binary record: a header with entry count, size and
 * origin, then one entry per piece giving a tile code, a part id and an offset. Drawing walks the
 * entries from last to first. For each, it fetches the DataFile for the part id from the
 * ImageSource, has it prepare the tile image, and passes its sheet to
 * GraphicsUtil.drawSpriteFrame. SpriteGroupCache creates, loads and resets the instances.
 */
package game.sprite;

import game.core.Log;
import game.core.data.DataFile;
import game.engine.util.GraphicsUtil;
import game.engine.res.image.ImageSource;

import javax.microedition.lcdui.Graphics;

public class SpriteGroup {
    private DataFile part;
    protected int id;
    protected int width;
    protected int height;
    protected int originX;
    protected int originY;
    /**
     * Number of entries; it sizes the four parallel arrays.
     */
    private int frameCount;
    /**
     * The low 12 bits are the tile index within the part; bits 12 to 14 are passed to
     * drawSpriteFrame alongside the caller's transform.
     */
    private int[] tileCodes;
    private int[] xs;
    private int[] ys;
    private int[] partIds;
    private ImageSource resources;

    protected SpriteGroup(ImageSource resources, int id) {
        this.part = null;
        this.id = id;
        this.resources = resources;
    }

    protected void reset() {
        this.frameCount = 0;
        this.width = 0;
        this.height = 0;
        this.tileCodes = null;
        this.xs = null;
        this.ys = null;
        this.part = null;
        this.partIds = null;
    }

    protected void draw(int x, int y, int transform) {
        // The last entry is drawn first, so earlier entries end up painted over later ones.
        for (int index = this.frameCount - 1; index >= 0; index--) {
            int tile = this.tileCodes[index] & 4095;
            // part is overwritten for each entry; after the loop it holds only the first entry's
            // part.
            this.part = this.resources.getPart(3, this.partIds[index]);
            this.part.getImage(tile);
            GraphicsUtil.drawSpriteFrame(this.part.sheet, this.xs[index], this.ys[index], x, y, this.width, this.height, (this.tileCodes[index] >> 12) & 7, transform);
        }
    }

    /**
     * Runs the same fetch and image preparation as draw without painting, so images are ready
     * before a later draw.
     */
    protected void loadParts() {
        for (int index = this.frameCount - 1; index >= 0; index--) {
            int tile = this.tileCodes[index] & 4095;
            this.part = this.resources.getPart(3, this.partIds[index]);
            this.part.getImage(tile);
        }
    }

    protected void drawAligned(int x, int y, int align, int transform, int alpha) {
        // Align bits follow the MIDP Graphics anchors. BOTTOM and RIGHT shift by the full size,
        // and HCENTER and VCENTER shift by half. A width of 30 with HCENTER moves x left
        // by 15.
        if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= this.height;
        }
        if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
            x -= this.width;
        }
        if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
            x -= this.width >> 1;
        }
        if ((align & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= this.height >> 1;
        }
        for (int index = this.frameCount - 1; index >= 0; index--) {
            int tile = this.tileCodes[index] & 4095;
            this.part = this.resources.getPart(3, this.partIds[index]);
            // The alpha is passed as a byte to getEffectImage, which prepares the tile's image for
            // this draw.
            this.part.getEffectImage(tile, (byte) alpha);
            GraphicsUtil.drawSpriteFrame(this.part.sheet, this.xs[index], this.ys[index], x, y, this.width, this.height, (this.tileCodes[index] >> 12) & 7, transform);
        }
    }

    /**
     * The header is 9 bytes and each entry 7, so a 3-entry record spans 30 bytes. Width, height
     * and tile codes are read unsigned; origin and offsets are signed. An exception from short
     * data is logged and leaves arrays only partly filled.
     */
    protected void load(byte[] data, int offset) {
        try {
            this.frameCount = readByte(data, offset);
            offset++;
            this.width = readShortAsInt(data, offset);
            offset += 2;
            this.height = readShortAsInt(data, offset);
            offset += 2;
            this.originX = readShort(data, offset);
            offset += 2;
            this.originY = readShort(data, offset);
            offset += 2;
            this.tileCodes = new int[this.frameCount];
            this.xs = new int[this.frameCount];
            this.ys = new int[this.frameCount];
            this.partIds = new int[this.frameCount];
            for (int index = 0; index < this.frameCount; index++) {
                this.tileCodes[index] = readShortAsInt(data, offset);
                offset += 2;
                this.partIds[index] = readByte(data, offset);
                offset++;
                this.xs[index] = readShort(data, offset);
                offset += 2;
                this.ys[index] = readShort(data, offset);
                offset += 2;
            }
        } catch (Exception e) {
            Log.logMessage(e.getMessage());
        }
    }

    private static int readByte(byte[] data, int offset) {
        return data[offset] & 255;
    }

    private static short readShort(byte[] data, int offset) {
        // Big-endian: bytes 0xFF 0xFE give -2 here and 65534 from readShortAsInt.
        return (short) ((data[offset] << 8) | (data[offset + 1] & 255));
    }

    private static int readShortAsInt(byte[] data, int offset) {
        return readShort(data, offset) & 65535;
    }
}
