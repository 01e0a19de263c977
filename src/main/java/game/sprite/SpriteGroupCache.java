/*
 * Keeps up to capacity SpriteGroup objects decoded from one DataFile and tracks a current group
 * that the draw and query methods act on. selectGroup makes a group current. It reuses the current
 * group, finds a cached one, fills an empty slot, or, once all slots are full, replaces slots in
 * turn. Until a group is selected, draws do nothing and queries return defaults.
 */
package game.sprite;

import game.core.Log;
import game.core.data.DataFile;
import game.engine.res.image.ImageSource;

public class SpriteGroupCache {
    private int capacity;
    private SpriteGroup[] groups;
    private SpriteGroup current;
    private int nextSlot;
    private DataFile binData;
    private ImageSource resources;

    /**
     * If the data file fails to open, the error is logged and the slot array is still built.
     */
    public SpriteGroupCache(ImageSource resources, String dataName, int capacity) {
        this.capacity = 0;
        this.nextSlot = 0;
        try {
            this.resources = resources;
            this.binData = new DataFile(dataName);
            this.binData.open();
        } catch (Exception e) {
            Log.logMessage("error when new SimpleGroups's binData!" + e.getMessage());
        }
        this.capacity = capacity;
        this.groups = new SpriteGroup[this.capacity];
        this.current = null;
    }

    public void drawCurrent(int x, int y, int transform) {
        if (this.current == null) {
            return;
        }
        this.current.draw(x, y, transform);
    }

    public void loadParts() {
        if (this.current == null) {
            return;
        }
        this.current.loadParts();
    }

    /**
     * A negative alpha selects the plain draw, which ignores align.
     */
    public void drawCurrentEx(int x, int y, int align, int transform, int alpha) {
        if (this.current == null) {
            return;
        }
        if (alpha < 0) {
            this.current.draw(x, y, transform);
        } else {
            this.current.drawAligned(x, y, align, transform, alpha);
        }
    }

    /**
     * -1 signals that no group is current; the origin getters return 0 in that case.
     */
    public int getCurrentWidth() {
        if (this.current != null) {
            return this.current.width;
        }
        return -1;
    }

    public int getCurrentOriginX() {
        if (this.current != null) {
            return this.current.originX;
        }
        return 0;
    }

    public int getCurrentOriginY() {
        if (this.current != null) {
            return this.current.originY;
        }
        return 0;
    }

    /**
     * Example with capacity 2: selecting 7 then 8 fills slots 0 and 1. Then 9 replaces slot 0 and
     * nextSlot becomes 1, and 10 replaces slot 1 and nextSlot returns to 0. nextSlot moves only on
     * replacement.
     */
    public SpriteGroup selectGroup(int id) {
        if (this.current != null && this.current.id == id) {
            return this.current;
        }
        for (int slot = 0; slot < this.capacity; slot++) {
            if (this.groups[slot] != null && this.groups[slot].id == id) {
                this.current = this.groups[slot];
                return this.current;
            }
        }
        for (int slot = 0; slot < this.capacity; slot++) {
            if (this.groups[slot] == null) {
                this.groups[slot] = new SpriteGroup(this.resources, id);
                this.groups[slot].load(this.binData.getData(), this.binData.getOffset(id));
                this.current = this.groups[slot];
                return this.current;
            }
        }
        // cache full: evict the oldest slot in round-robin order
        this.current = null;
        // The new group is decoded before the evicted one is reset, and the evicted group is then
        // dropped from the slot.
        this.current = new SpriteGroup(this.resources, id);
        this.current.load(this.binData.getData(), this.binData.getOffset(id));
        this.groups[this.nextSlot].reset();
        this.groups[this.nextSlot] = null;
        this.groups[this.nextSlot] = this.current;
        this.nextSlot++;
        this.nextSlot %= this.capacity;
        return this.current;
    }
}
