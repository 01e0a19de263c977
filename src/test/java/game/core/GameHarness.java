package game.core;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.battle.GameScreen;
import app.battle.STA;

/**
 * Starts the MIDlet in MicroEmulator's headless device (240x320), as the README's start command
 * does with a window, and drives GameCanvas frame by frame. Each test class runs in its own JVM.
 */
public class GameHarness {

	public static GameCanvas canvas;
	public static Image screen;

	public static synchronized void start() {
		if (canvas != null) {
			return;
		}
		org.microemu.app.Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", STA.class.getName() });
		canvas = STA.gameState;
		screen = Image.createImage(240, 320);
		// Another screen in front hides the canvas, as an incoming call does: the game pauses
		// (the first -6 resumes it) and the emulator stops painting the canvas, so that only the
		// test paints it.
		javax.microedition.lcdui.Display.getDisplay(STA.instance).setCurrent(new javax.microedition.lcdui.Form(""));
		try {
			while (canvas.isShown()) {
				Thread.sleep(10);
			}
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		// The first paint sets up the canvas's drawing buffers.
		frames(1);
	}

	/** Starts the MIDlet; -6 resumes it and answers the sound prompt. Returns on the main menu. */
	public static GameScreen toMainMenu() throws Exception {
		start();
		until(() -> {
			press(-6);
			return GameScreen.state == 5;
		}, 100);
		until(() -> GameScreen.state == 0, 400);
		Field f = GameCanvas.class.getDeclaredField("screen");
		f.setAccessible(true);
		return (GameScreen) f.get(null);
	}

	/** Paints n frames, as the canvas thread's repaint does. */
	public static Graphics frames(int n) {
		Graphics g = screen.getGraphics();
		for (int i = 0; i < n; i++) {
			canvas.paint(g);
		}
		return g;
	}

	/** Presses and releases a key, with one frame in between. */
	public static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		frames(1);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	/** Paints frames until the condition holds; fails after max frames. */
	public static void until(java.util.concurrent.Callable<Boolean> condition, int max) throws Exception {
		for (int i = 0; i < max; i++) {
			if (condition.call().booleanValue()) {
				return;
			}
			frames(1);
			Thread.sleep(2);
		}
		throw new AssertionError("condition not reached in " + max + " frames");
	}

	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
