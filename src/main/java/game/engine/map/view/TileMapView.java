package game.engine.map.view;

import game.core.data.DataFile;

public abstract class TileMapView {

	public static int originX;
	public static int originY;
	public static int topInset;
	public static int screenHeight;
	public TileMap map;

	public void setViewport(int x, int y, int w, int h) {
	}

	public void loadMap(int id) {
	}

	public void loadTiles(int id) {
	}

	public void scrollToX(int x, boolean clamp) {
	}

	public void scrollToY(int y, boolean clamp) {
	}

	public int getMapWidth() {
		return 0;
	}

	public int getMapHeight() {
		return 0;
	}

	public int getViewWidth() {
		return 0;
	}

	public int getViewHeight() {
		return 0;
	}

	public static int screenX(int x) {
		return x;
	}

	public static int screenY(int y) {
		return y;
	}

	public boolean isInView(int x, int y, int w, int h) {
		return true;
	}

	public void paint(int dx, int dy) {
	}

	public void dispose() {
	}

	public void onTick(int ticks) {
	}

	public abstract void paintCell(int x, int y, int index, int layer);

	public abstract void resetDirtyTiles();

	public abstract void markDirtyTiles();

	public abstract void onFocus(int position);

	public abstract DataFile getMapBin(int type, int index);
}
