package game.core;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A player for one named sound resource, "/" + name + ".wav". Every call on a player that is not
 * live (a failed load, or none at all) is ignored.
 */
public class Scene {

	/** The Player, null when not live. */
	public Player player;
	private String name;
	/** Whether the player load made last has been started. */
	private boolean started;

	public Scene(String name) {
		this.name = name;
	}

	/** Creates and prefetches the player at the level GameCanvas.volume holds. */
	public boolean load() {
		try {
			Player p = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".wav"), "audio/x-wav");
			p.prefetch();
			player = p;
			started = false;
			setVolume();
			return true;
		} catch (Exception e) {
			player = null;
			return false;
		}
	}

	/**
	 * Starts the player. One that has been started before is loaded again first when it reports
	 * CLOSED, so an effect that its sound's end has closed plays again; a player not yet started
	 * (music that setLoopCount has already set looping) is started as it is.
	 */
	public boolean play() {
		try {
			if (started && player.getState() == Player.CLOSED) {
				load();
			}
			player.start();
			started = true;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void stop() {
		try {
			player.stop();
		} catch (Exception e) {
		}
	}

	public void release() {
		try {
			player.close();
		} catch (Exception e) {
		}
		player = null;
	}

	/** Sets the level from GameCanvas.volume (0..100) where the player offers a volume control. */
	public void setVolume() {
		try {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			control.setLevel(GameCanvas.volume);
		} catch (Exception e) {
		}
	}

	public boolean isReady() {
		return player != null;
	}
}
