package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.core.GameCanvas;
import game.core.GameHarness;

/**
 * The start-up path, the main menu and its entries, pause and exit, played in order through
 * GameCanvas as the MIDlet drives it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenTest {

	/**
	 * The sound device of the test JVM, which has none (registered in META-INF/services): its
	 * clips log "start", "stop", "loop" and "close", a closed clip "closed start"; the clips that
	 * got "loop" are kept in looped.
	 */
	public static class Device extends MixerProvider implements InvocationHandler {
		static Vector log = new Vector();
		static Vector closed = new Vector();
		static Vector looped = new Vector();
		/** The player that listens to the clip started last. */
		static LineListener listener;
		static Clip clip;
		private Mixer.Info info = new Mixer.Info("test", "", "", "") {
		};

		public Mixer.Info[] getMixerInfo() {
			return new Mixer.Info[] { info };
		}

		public Mixer getMixer(Mixer.Info i) {
			return (Mixer) proxy(Mixer.class);
		}

		private Object proxy(Class type) {
			return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, this);
		}

		public Object invoke(Object proxy, Method m, Object[] args) {
			String name = m.getName();
			if (name.equals("getLine")) {
				return proxy(Clip.class);
			}
			if (name.equals("addLineListener")) {
				listener = (LineListener) args[0];
				clip = (Clip) proxy;
			}
			if (proxy instanceof Clip && (name.equals("start") || name.equals("stop") || name.equals("loop") || name.equals("close"))) {
				log.addElement(closed.contains(proxy) ? "closed " + name : name);
			}
			if (name.equals("close")) {
				closed.addElement(proxy);
			}
			if (name.equals("loop")) {
				looped.addElement(proxy);
			}
			if (name.equals("equals")) {
				return Boolean.valueOf(proxy == args[0]);
			}
			Class type = m.getReturnType();
			return type == boolean.class ? Boolean.TRUE : type == int.class ? (Object) Integer.valueOf(-1)
					: type == long.class ? (Object) Long.valueOf(0) : type == float.class ? (Object) Float.valueOf(0) : null;
		}
	}

	static GameScreen screen;

	@BeforeClass
	public static void boot() throws Exception {
		GameHarness.start();
		Field f = GameCanvas.class.getDeclaredField("screen");
		f.setAccessible(true);
		screen = (GameScreen) f.get(null);
	}

	/** Presses the keys, then waits for the state GameScreen goes to. */
	static void keys(int state, int... codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			GameHarness.press(codes[i]);
		}
		GameHarness.until(() -> GameScreen.state == state, 5);
	}

	@Test
	public void aStartUpReachesTheLoadingBar() throws Exception {
		// Paused at start: only -6 resumes, 5 does not answer the sound prompt.
		GameHarness.press(53);
		assertEquals(100, GameCanvas.volume);
		GameHarness.press(-6);
		GameHarness.press(53);
		assertEquals(30, GameCanvas.volume);
		GameHarness.until(() -> GameScreen.state == 5 && GameHarness.pixel(69, 215) == 0x044B74, 60);
	}

	@Test
	public void bLoadingEndsOnTheMainMenu() throws Exception {
		GameHarness.until(() -> GameScreen.state == 0, 3000);
		GameHarness.frames(1);
		assertEquals(0x281810, GameHarness.pixel(2, 2));
		// The first run stores the new game with the prompt's volume.
		assertEquals(1, GameCanvas.getSaveByte(2289));
		assertEquals(30, GameCanvas.getSaveByte(5745));
	}

	@Test
	public void cHelpAndInfoPagesGoBackToTheMenu() throws Exception {
		// Menu on a first run: start, volume, help, info, exit.
		keys(4, -2, -2, -5);
		keys(0, -7);
		keys(7, -2, -2, -2, -5);
		keys(0, -7);
	}

	@Test
	public void dAnEffectPlaysAgainAfterItsSoundHasEnded() throws Exception {
		Device.log.clear();
		GameHarness.press(-2);
		GameHarness.until(() -> Device.log.contains("start"), 1000);
		// The sound ends: MicroEmulator closes the player.
		Device.listener.update(new LineEvent(Device.clip, LineEvent.Type.STOP, 0));
		Device.log.clear();
		GameHarness.press(-1);
		GameHarness.until(() -> Device.log.contains("start"), 1000);
	}

	@Test
	public void dVolumeIsAppliedAndSaved() throws Exception {
		Device.log.clear();
		GameHarness.press(-2);
		GameHarness.until(() -> Device.log.contains("start"), 1000);
		keys(3, -5);
		// Muting stops the effect that plays.
		Device.log.clear();
		GameHarness.press(-3);
		assertEquals(0, GameCanvas.volume);
		assertTrue(Device.log.contains("stop"));
		GameHarness.press(-3);
		assertEquals(0, GameCanvas.volume);
		GameHarness.press(-4);
		GameHarness.press(-4);
		assertEquals(60, GameCanvas.volume);
		keys(0, -7);
		assertEquals(60, GameCanvas.getSaveByte(5745));
		// Effects sound again.
		Device.log.clear();
		GameHarness.press(-2);
		GameHarness.until(() -> Device.log.contains("start"), 1000);
	}

	@Test
	public void eASavedVolumeIsTakenOnlyWhereThePromptTurnedSoundOn() throws Exception {
		// Load step 4 of a start where a save exists, after the prompt's "off", then its "on".
		GameCanvas.volume = 0;
		screen.runLoadStep(4);
		assertEquals(0, GameCanvas.volume);
		GameCanvas.volume = 30;
		screen.runLoadStep(4);
		assertEquals(60, GameCanvas.volume);
	}

	@Test
	public void ePauseStopsTheMusicAndResumeStartsIt() throws Exception {
		Device.log.clear();
		GameScreen.loopMusic("story1");
		// Stage music loops.
		assertTrue(Device.log.contains("start") && Device.log.contains("loop"));
		GameScreen.loopMusic("map");
		Device.log.clear();
		GameHarness.canvas.hideNotify();
		// Every clip that looped is closed: the one of "story1" at the change, "map"'s at the pause.
		assertTrue(Device.log.contains("close") && Device.closed.containsAll(Device.looped));
		int frame = GameScreen.frame;
		GameHarness.press(53);
		assertEquals(frame, GameScreen.frame);
		Device.log.clear();
		GameHarness.press(-6);
		assertTrue(Device.log.contains("start"));
		GameHarness.frames(1);
		assertTrue(GameScreen.frame > frame);
		GameScreen.stopMusic();
	}

	@Test
	public void fStartDrivesTheBattleAndItsOptionMenu() throws Exception {
		BattleScreen battle = screen.battle;
		screen.changeState(2);
		keys(6, -5);
		GameHarness.until(() -> battle.state == 6, 200);
		// The option menu's panel, and its volume row, which goes back to the battle.
		battle.requestState(3);
		GameHarness.frames(8);
		int h = (TextData.count + 1) * 30 + 30;
		assertEquals(16045724, GameHarness.pixel(37, 320 - h >> 1));
		keys(3, -2, -2, -2, -5);
		keys(6, -7);
		assertEquals(3, battle.state);
	}

	@Test
	public void gNewGameResetsProgressWhereASaveExists() throws Exception {
		BattleScreen battle = screen.battle;
		GameCanvas.hasSave = true;
		BattleScreen.maxStage = 7;
		battle.stageCleared[0] = true;
		battle.itemEquipped[0] = true;
		screen.changeState(2);
		keys(6, -2, -5);
		assertEquals(1, BattleScreen.maxStage);
		assertFalse(battle.stageCleared[0]);
		assertFalse(battle.itemEquipped[0]);
	}

	@Test
	public void hEndlessModeOnlyOnceStage30IsCleared() throws Exception {
		BattleScreen battle = screen.battle;
		screen.changeState(2);
		// Start, new game, volume ...
		keys(3, -2, -2, -5);
		// The finale after stage 30 hands over to the menu.
		battle.previousState = 22;
		keys(2, -7);
		keys(6, -2, -2, -5);
		assertTrue(battle.endlessMode);
	}

	@Test
	public void iExitEndsTheMidlet() throws Exception {
		Thread loop = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals(GameCanvas.class.getName()) && e.getMethodName().equals("run")) {
					loop = t;
				}
			}
		}
		screen.changeState(2);
		GameHarness.frames(1);
		GameHarness.press(-1);
		GameHarness.press(-5);
		loop.join(2000);
		assertFalse(loop.isAlive());
	}
}
