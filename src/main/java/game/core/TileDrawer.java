/*
 * Callback through which a caller draws one tile given its position, size, frame and transform.
 */
package game.core;

/**
 * 地块绘制回调接口
 */
public interface TileDrawer {
    void drawTile(int tile, int x, int y, int width, int height, int frame, int transform);
}
