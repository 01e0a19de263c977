package game.core;

public class SoundThread extends Thread {

	public void enqueue(String name) {
	}
}
