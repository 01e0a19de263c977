/*
 * enqueue appends a name and wakes run, which removes names in arrival order under the same lock.
 */
package game.core;

import java.util.Vector;

/**
 * Plays queued sound effects one after another, off the game thread.
 */
public class SoundThread extends Thread {

	private Vector queue = new Vector();

	public synchronized void enqueue(String name) {
		queue.addElement(name);
		notify();
	}

	public void run() {
		while (true) {
			String name;
			synchronized (this) {
				while (queue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				name = (String) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			// Played outside the lock, so enqueue never waits on an effect.
			SoundManager.playEffect(name);
		}
	}
}
