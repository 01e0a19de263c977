/*
 * Runs LoadingScreen's load, then endLoad once runLoad has returned.
 */
package game.core;

import app.battle.LoadingScreen;

public class LoadThread implements Runnable {

	public void run() {
		LoadingScreen.runLoad();
		LoadingScreen.endLoad();
	}
}
