package game.core;

public class Scene {

	public Object player;

	public Scene(String name) {
	}

	public boolean load() {
		return false;
	}

	public boolean play() {
		return false;
	}

	public void stop() {
	}

	public void release() {
	}

	public void setVolume() {
	}

	public boolean isReady() {
		return false;
	}
}
