package game.engine.map.view;

import javax.microedition.lcdui.Graphics;

import app.battle.MapData;
import game.core.GameCanvas;
import game.core.data.DataFile;

/**
 * Scrolling tile-map view. The map and the tile tables are entries of the "mapdata" pack
 * (getMapBin 0 and 4); the subclass draws each tile in paintCell. The view position is static,
 * so screenX/screenY turn map pixels into screen pixels anywhere.
 */
public abstract class TileMapView {

	/** Map x at the left edge of the view. */
	public static int originX;
	/** Map y of the map's top inside the view: 0, as every map is at least as tall as the view. */
	public static int originY;
	/** Map y at the top edge of the view (less originY). */
	public static int topInset;
	/** View height in pixels. */
	public static int screenHeight;
	private static int viewLeft;
	private static int viewTop;
	private static int viewWidth;
	public TileMap map;
	/** Tile index per layer and cell, into the MapData tables. */
	private int[][] layers;

	/** The screen rectangle the map is drawn in. */
	public void setViewport(int x, int y, int w, int h) {
		viewLeft = x;
		viewTop = y;
		viewWidth = w;
		screenHeight = h;
	}

	/**
	 * Entry layout: tileWidth, tileHeight, columns, rows, then columns*rows signed cell codes, then
	 * the layer count and per layer columns*rows unsigned tile indices.
	 */
	public void loadMap(int id) {
		DataFile file = getMapBin(0, id);
		byte[] b = file.getData();
		int p = file.getOffset(id);
		map = new TileMap();
		map.tileWidth = b[p++];
		map.tileHeight = b[p++];
		map.columns = b[p++];
		map.rows = b[p++];
		int n = map.columns * map.rows;
		map.cells = new int[n];
		for (int i = 0; i < n; i++) {
			map.cells[i] = b[p++];
		}
		layers = new int[b[p++]][n];
		for (int l = 0; l < layers.length; l++) {
			for (int i = 0; i < n; i++) {
				layers[l][i] = b[p++] & 255;
			}
		}
	}

	/**
	 * Entry layout: the tile count, then per tile a drawn flag (walkable), its kind (the "mapNN"
	 * bin, 12 for none) and a 16-bit tileData (frame in bits 0-9, transform in bits 12-14).
	 */
	public void loadTiles(int id) {
		DataFile file = getMapBin(4, id);
		byte[] b = file.getData();
		int p = file.getOffset(id);
		int n = b[p++] & 255;
		MapData.walkable = new boolean[n];
		MapData.tileKind = new int[n];
		MapData.tileData = new int[n];
		for (int i = 0; i < n; i++, p += 4) {
			MapData.walkable[i] = b[p] != 0;
			MapData.tileKind[i] = b[p + 1];
			MapData.tileData[i] = (b[p + 2] & 255) << 8 | b[p + 3] & 255;
		}
	}

	/** Moves the view dx pixels right; with clamp it stays on the map. */
	public void scrollToX(int dx, boolean clamp) {
		originX += dx;
		if (clamp) {
			originX = Math.max(0, Math.min(originX, getMapWidth() - viewWidth));
		}
	}

	/** Moves the view dy pixels down; with clamp it stays on the map. */
	public void scrollToY(int dy, boolean clamp) {
		topInset += dy;
		if (clamp) {
			topInset = Math.max(0, Math.min(topInset, getMapHeight() - screenHeight));
		}
	}

	public int getMapWidth() {
		return map.columns * map.tileWidth;
	}

	public int getMapHeight() {
		return map.rows * map.tileHeight;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return screenHeight;
	}

	/** Map x to screen x. */
	public static int screenX(int x) {
		return x - originX + viewLeft;
	}

	/** Map y to screen y. */
	public static int screenY(int y) {
		return y - originY - topInset + viewTop;
	}

	/** Whether the map rectangle overlaps the view. */
	public boolean isInView(int x, int y, int w, int h) {
		int top = originY + topInset;
		return x < originX + viewWidth && x + w > originX && y < top + screenHeight && y + h > top;
	}

	/**
	 * Draws the visible cells, layer by layer, shifted by (dx, dy) and clipped to the view, then
	 * lets the subclass draw over them (resetDirtyTiles, markDirtyTiles) with the same shift.
	 */
	public void paint(int dx, int dy) {
		Graphics g = GameCanvas.graphics;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setClip(viewLeft, viewTop, viewWidth, screenHeight);
		viewLeft += dx;
		viewTop += dy;
		int tw = map.tileWidth, th = map.tileHeight, top = originY + topInset;
		int lastCol = Math.min(map.columns - 1, (originX + viewWidth) / tw);
		int lastRow = Math.min(map.rows - 1, (top + screenHeight) / th);
		for (int l = 0; l < layers.length; l++) {
			for (int r = top / th; r <= lastRow; r++) {
				for (int c = originX / tw; c <= lastCol; c++) {
					paintCell(c * tw, r * th, layers[l][r * map.columns + c], l);
				}
			}
		}
		onTick(1);
		resetDirtyTiles();
		markDirtyTiles();
		viewLeft -= dx;
		viewTop -= dy;
		g.setClip(cx, cy, cw, ch);
	}

	public void dispose() {
		map = null;
		layers = null;
	}

	/** Called once a paint, after the tiles. */
	public void onTick(int ticks) {
	}

	public abstract void paintCell(int x, int y, int index, int layer);

	public abstract void resetDirtyTiles();

	public abstract void markDirtyTiles();

	public abstract void onFocus(int position);

	public abstract DataFile getMapBin(int type, int index);
}
