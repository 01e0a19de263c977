/*
 * Plays the story scripts of script.lua frame by frame against a BattleScreen. The script text is
 * evaluated once into the ScriptRunner singleton, and each test then builds a new battle. The
 * frame helper copies the per-frame call order of GameScreen's battle state. The until helper
 * repeats frames, pressing a key now and then, until a shows or inState condition holds. start
 * sets the stage and the running and waiting flags, then hands the call to startScript and
 * requests state 5, so the first frame opens the script's dialog.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game.core.GameCanvas;
import game.core.GameHarness;

/**
 * The story scripts of script.lua on the script thread, driven by a BattleScreen frame by frame
 * in the order GameScreen runs it.
 */
public class ScriptTest {

	static final int NO_KEY = 268435455;
	static BattleScreen battle;

	@BeforeClass
	public static void boot() throws Exception {
		GameHarness.start();
		MapRenderer.initMapBins();
		InputStream in = ScriptTest.class.getResourceAsStream("/script.lua");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the resource byte by byte until read returns -1, then decodes it as UTF-8 in one
		// go, so multi-byte characters are never split across reads.
		for (int b = in.read(); b >= 0; b = in.read()) {
			out.write(b);
		}
		ScriptRunner.getInstance().evaluate(new String(out.toByteArray(), "UTF-8"));
	}

	@Before
	public void newBattle() {
		// A new battle for each test keeps flags such as heroRecruited from leaking between tests;
		// static fields such as maxStage and ingots are not reset here.
		battle = new BattleScreen(null);
	}

	/** One game frame with the key, as GameScreen's battle state runs it. */
	static void frame(int key) throws InterruptedException {
		GameCanvas.lastKey = key;
		GameCanvas.graphics = GameHarness.screen.getGraphics();
		// The pending state is applied before the key is handled, so a key sees the state that the
		// previous frame requested.
		battle.applyPendingState();
		battle.handleKey();
		battle.paint(GameCanvas.graphics);
		battle.updateTimers();
		// The short sleep gives other threads time to run between frames.
		Thread.sleep(3);
	}

	/** Plays frames, pressing key every fourth one, until the condition holds. */
	static void until(int key, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			if (condition.call().booleanValue()) {
				return;
			}
			// Only frames 3, 7, 11 and so on get the key, leaving three frames without a press
			// between presses; after 600 frames, at most 150 presses, the loop gives up.
			frame(i % 4 == 3 ? key : NO_KEY);
		}
		throw new AssertionError("not reached");
	}

	/** First play of the stage; starts the script as the battle's triggers do. */
	static void start(int stage, String call) throws Exception {
		battle.stage = stage;
		BattleScreen.maxStage = stage;
		battle.enterStage();
		battle.dialogReady = true;
		ScriptRunner.running = true;
		battle.waiting = true;
		ScriptRunner.getInstance().startScript(call);
		battle.requestState(5);
	}

	static Callable<Boolean> shows(final int op, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Object[] args = BattleScreen.luaArgs;
				// Both the battle's current op and the arguments the script passed must match, and
				// the state must be 5, so a line from an earlier op does not count.
				return Boolean.valueOf(battle.state == 5 && battle.luaOp == op && args != null && args.length > 1
						&& ((Integer) args[0]).intValue() == op && ((Integer) args[1]).intValue() == id);
			}
		};
	}

	static Callable<Boolean> inState(final int state) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(battle.state == state);
			}
		};
	}

	@Test
	public void stageOpeningTalksUntilTheKeyThenOpensTheRecruitPanel() throws Exception {
		battle.stage = 6;
		BattleScreen.maxStage = 6;
		battle.enterStage();
		// The opening pan of a first play starts test6().
		battle.requestState(7);
		until(NO_KEY, shows(3, 0));
		// Thirty frames with no key must leave the same line up, showing that the talk waits for a
		// press.
		for (int i = 0; i < 30; i++) {
			frame(NO_KEY);
		}
		assertTrue(shows(3, 0).call().booleanValue());
		until(53, shows(3, 1));
		until(53, inState(2));
		assertFalse(ScriptRunner.running);
	}

	@Test
	public void yesNoBoxAnswersWithThePlayersChoice() throws Exception {
		start(13, "test13_yuanshao()");
		until(53, shows(4, 3));
		// The player moves to 否 and back to 是: line 4 follows, 否 would lead to line 5.
		frame(-4);
		frame(-3);
		until(53, shows(3, 4));
		until(53, inState(1));
	}

	@Test
	public void recruitOfferRefusesWhenIngotsAreShortAndRecruitsWhenPaid() throws Exception {
		start(10, "test10_over()");
		until(53, shows(18, 18));
		int price = BattleTables.recruitPrices[18];
		// With ingots exactly at the price, -6 opens a message and the hero stays unrecruited.
		BattleScreen.ingots = price;
		frame(-6);
		assertTrue(battle.messageOpen);
		frame(53);
		assertTrue(shows(18, 18).call().booleanValue());
		assertFalse(battle.heroRecruited[18]);
		BattleScreen.ingots = price + 7;
		until(-6, shows(3, 4));
		assertTrue(battle.heroRecruited[18]);
		// The battle paid the price and left 7 of the price + 7 ingots.
		assertEquals(7, BattleScreen.ingots);
		until(53, inState(14));
	}

	@Test
	public void battleEventScriptEndsBackInTheRunningBattle() throws Exception {
		start(3, "test3_lvbu()");
		until(53, inState(1));
		assertFalse(battle.waiting);
		assertFalse(ScriptRunner.running);
	}

	@Test
	public void aScriptRecruitOwnsAndEquipsBothItemsOfTheHero() throws Exception {
		battle.stage = 1;
		battle.enterStage();
		battle.requestState(5);
		frame(NO_KEY);
		// The arguments are set by hand instead of by a script: op 5 with hero 18. The next frame
		// must recruit the hero and own and equip items 30 and 31.
		BattleScreen.luaArgs = new Object[] { Integer.valueOf(5), Integer.valueOf(18) };
		frame(NO_KEY);
		assertTrue(battle.heroRecruited[18]);
		assertTrue(battle.itemOwned[30] && battle.itemEquipped[30]);
		assertTrue(battle.itemOwned[31] && battle.itemEquipped[31]);
	}
}
