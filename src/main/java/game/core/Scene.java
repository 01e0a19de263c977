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

	public Scene(String name) {
		this.name = name;
	}

	/** Creates and prefetches the player at the level GameCanvas.volume holds. */
	public boolean load() {
		try {
			Player p = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".wav"), "audio/x-wav");
			p.prefetch();
			player = p;
			setVolume();
			return true;
		} catch (Exception e) {
			player = null;
			return false;
		}
	}

	/** A player that its sound's end has closed is loaded again. */
	public boolean play() {
		try {
			if (player.getState() == Player.CLOSED) {
				load();
			}
			player.start();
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
