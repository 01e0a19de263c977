package app.battle;

import javax.microedition.lcdui.Graphics;

import game.core.GameCanvas;
import game.core.data.DataFile;

public class GameScreen {

	public static int state;
	public static int lastState;
	public static int frame;
	public static int paletteOffset;
	public static DataFile uiPack;

	public GameScreen(GameCanvas canvas) {
	}

	public static void drawStatusText(String text, int color) {
	}

	public static void skipLoad(int step) {
	}

	public static void playSound(String name) {
	}

	public static void setStatus(String name) {
	}

	public static void showText(String name) {
	}

	public static void stopMusic() {
	}

	public void changeState(int s) {
	}

	public void applyPendingState() {
	}

	public void handleCommand(int step) {
	}

	public void ignoreKey(int step) {
	}

	public void replayPending() {
	}

	public void saveText() {
	}

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	public int keyToDigit(int keyCode) {
		return -1;
	}

	public void onPause() {
	}

	public void paint(Graphics g) {
	}

	public void setSize(int w, int h) {
	}
}
