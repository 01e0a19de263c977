package game.engine.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.battle.BattleScreen;
import app.battle.GameConfig;
import app.battle.MapRenderer;
import game.core.GameCanvas;
import game.core.GameHarness;

public class TileMapViewTest {

	static MapRenderer view;
	static String hooks;

	@BeforeClass
	public static void boot() throws InterruptedException {
		GameHarness.start();
		MapRenderer.initMapBins();
		// The real renderer; only the two hooks into BattleScreen's sprite drawing are recorded.
		view = new MapRenderer(new BattleScreen(null)) {
			public void resetDirtyTiles() {
				hooks += "grid ";
			}

			public void markDirtyTiles() {
				hooks += "sprites";
			}
		};
		view.setViewport(0, 28, 240, 277);
	}

	/** Loads a stage as enterStage does and puts the view at map pixel (x, y). */
	static void enter(int map, int tiles, int x, int y) {
		view.loadMap(map);
		view.loadTiles(tiles);
		view.scrollToY(y - TileMapView.originY - TileMapView.topInset, true);
		view.scrollToX(x - TileMapView.originX, true);
	}

	@Test
	public void stageMapPaintsInsideTheViewport() {
		enter(30, 0, 0, 0);
		GameCanvas.graphics = GameHarness.screen.getGraphics();
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(0, 0, 240, 320);
		hooks = "";
		view.paint(0, 0);
		assertEquals("grid sprites", hooks);
		// Stage 1: the road enters at column 0 row 9, grass beside it, the HUD strip untouched.
		assertEquals(0xc8a46a, GameHarness.pixel(5, 28 + 9 * 24 + 5));
		assertEquals(0x4f8f3a, GameHarness.pixel(24 + 5, 28 + 8 * 24 + 5));
		assertEquals(0, GameHarness.pixel(5, 27));
		assertEquals(320, GameCanvas.graphics.getClipHeight());
		// Scrolled to the top right the base shows; a shake moves the tiles with the sprites.
		enter(30, 0, 1000, 0);
		view.paint(0, 0);
		assertEquals(0x8a6a44, GameHarness.pixel(215, 53));
		view.paint(-2, 2);
		assertEquals(0x2d5a27, GameHarness.pixel(215, 60));
		assertEquals(0x2d5a27, GameHarness.pixel(200, 53));
		assertEquals(view.getMapWidth() - 240, TileMapView.originX);
	}

	@Test
	public void scrollClampsToTheMapAndMovesTheConversion() {
		enter(32, 2, 0, 0);
		assertEquals(12 * 24, view.getMapWidth());
		assertEquals(22 * 24, view.getMapHeight());
		assertEquals(0, TileMapView.screenX(0));
		assertEquals(28, TileMapView.screenY(0));
		// BattleScreen passes target minus current view, so any target from any view lands.
		enter(32, 2, 24, 100);
		assertEquals(60, TileMapView.screenX(84));
		assertEquals(28 + 355, TileMapView.screenY(455));
		view.scrollToX(500, true);
		view.scrollToY(-500, true);
		assertEquals(12 * 24 - 240, TileMapView.originX);
		assertEquals(0, TileMapView.topInset);
		view.scrollToY(5000, true);
		assertEquals(22 * 24 - 277, TileMapView.topInset);
	}

	@Test
	public void isInViewTestsTheVisibleMapRectangle() {
		enter(30, 0, 48, 24);
		assertTrue(view.isInView(30, 30, 24, 24));
		assertFalse(view.isInView(24, 30, 24, 24));
		assertFalse(view.isInView(48 + 240, 30, 24, 24));
		assertTrue(view.isInView(100, 24 + 276, 24, 24));
		assertFalse(view.isInView(100, 24 + 277, 24, 24));
		assertFalse(view.isInView(100, 0, 24, 24));
	}

	@Test
	public void everySpawnHasAOneWideRoadToTheBase() {
		for (int s = 0; s <= 30; s++) {
			int i = s < 30 ? s : 13;
			view.loadMap(s < 30 ? 30 + s : 43);
			TileMap m = view.map;
			// Endless keeps stage 1's switch, so its second spawn is entry 0, stage 14's.
			int alt = s == 30 ? 0 : "\16\23\31\33\34\36".indexOf((char) (s + 1));
			assertEquals(2, m.cells[GameConfig.campY[i] / 24 * m.columns + GameConfig.campX[i] / 24]);
			assertRoad(m, GameConfig.spawnX[i], GameConfig.spawnY[i], s);
			if (alt >= 0) {
				assertRoad(m, GameConfig.altSpawnX[alt], GameConfig.altSpawnY[alt], s);
			}
			for (int c = 0; c < m.cells.length; c++) {
				assertTrue(m.cells[c] != 1 || roadNeighbours(m, c % m.columns, c / m.columns, 1) <= 2);
			}
		}
		// Stage 3's first play puts units on these two free cells.
		view.loadMap(32);
		assertEquals(-1, view.map.cells[18 * view.map.columns + 3]);
		assertEquals(-1, view.map.cells[14 * view.map.columns + 6]);
		assertTrue(18 <= view.map.rows - 3);
	}

	/** Walks from the spawn pixel along the only unvisited road neighbour until a base cell is next. */
	static void assertRoad(TileMap m, int x, int y, int stage) {
		int c = x / 24, r = y / 24, from = -1, steps = 0;
		assertEquals(c * 24 + 12, x);
		assertEquals(r * 24 + 23, y);
		while (roadNeighbours(m, c, r, 2) == 0) {
			assertEquals(1, m.cells[r * m.columns + c]);
			int next = -1;
			for (int d = 0; d < 4; d++) {
				int nc = c + (d - 1) % 2, nr = r + (d - 2) % 2;
				if (nc >= 0 && nr >= 0 && nc < m.columns && nr < m.rows && nr * m.columns + nc != from
						&& m.cells[nr * m.columns + nc] == 1) {
					assertEquals("stage " + (stage + 1) + " branches", -1, next);
					next = nr * m.columns + nc;
				}
			}
			assertTrue("stage " + (stage + 1) + " road ends", next >= 0 && ++steps < 200);
			from = r * m.columns + c;
			c = next % m.columns;
			r = next / m.columns;
		}
	}

	static int roadNeighbours(TileMap m, int c, int r, int code) {
		int n = 0;
		for (int d = 0; d < 4; d++) {
			int nc = c + (d - 1) % 2, nr = r + (d - 2) % 2;
			if (nc >= 0 && nr >= 0 && nc < m.columns && nr < m.rows && m.cells[nr * m.columns + nc] == code) {
				n++;
			}
		}
		return n;
	}
}
