package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.core.GameHarness;

/**
 * The tutorials of the first plays of stages 1 and 2, played with keys through GameScreen; the
 * map helpers are BattleTest's. Stage 1 needs the fresh game, so it runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {

	static GameScreen screen;
	static BattleScreen battle;

	@BeforeClass
	public static void boot() throws Exception {
		screen = GameHarness.toMainMenu();
		battle = screen.battle;
		BattleTest.battle = battle;
	}

	/** Presses 5 until the condition holds; 5 on a line still being written shows it whole. */
	static void confirmUntil(Callable<Boolean> condition) throws Exception {
		GameHarness.until(() -> {
			GameHarness.press(53);
			return condition.call();
		}, 40);
	}

	@Test
	public void theFirstPlayOfStageOneTeachesToPlaceAHeroThenStartsTheWaves() throws Exception {
		assertEquals(1, BattleScreen.maxStage);
		// 开始游戏 opens stage 1 on its intro page: 5 shows its text, -7 skips it.
		GameHarness.press(-5);
		GameHarness.until(() -> battle.state == 6, 50);
		GameHarness.press(53);
		GameHarness.press(-7);
		GameHarness.until(() -> battle.state == 1 && battle.scriptPending, 5);
		assertEquals(0, battle.scriptStep);
		// Lines 0-6, then line 7's banner asks for a hero: 5 opens the recruit panel.
		confirmUntil(() -> battle.speechOn);
		assertEquals(7, battle.scriptStep);
		GameHarness.press(53);
		assertEquals(2, battle.state);
		// Line 8's banner points at hero 1, the only one unlocked: 5 takes it once the cards are
		// filled in, on the frame after; 5 on a free cell places it.
		GameHarness.until(() -> battle.speechOn, 10);
		GameHarness.frames(1);
		GameHarness.press(53);
		assertTrue(battle.placingUnit);
		// enterStage put the cursor at 4, 5.
		BattleTest.cursorCol = 4;
		BattleTest.cursorRow = 5;
		BattleTest.moveTo(BattleTest.find(-1, false));
		GameHarness.press(53);
		assertEquals(1, battle.unitCount);
		assertEquals(1, battle.units[0].heroId);
		// The dialog goes on; line 11's banner asks for *, which starts the waves.
		assertTrue(battle.scriptPending);
		assertEquals(10, battle.scriptStep);
		confirmUntil(() -> battle.speechOn);
		assertEquals(3, battle.bannerKind);
		GameHarness.press(42);
		assertFalse(battle.speechOn);
		GameHarness.until(() -> battle.enemyCount > 0, 300);
	}

	@Test
	public void theStageTwoTutorialGoesOnAfterTheBoostItAsksFor() throws Exception {
		// The first play of stage 2, a hero placed, at line 32, before the boost.
		screen.changeState(6);
		BattleScreen.maxStage = 2;
		battle.stage = 2;
		battle.enterStage();
		battle.requestState(1);
		GameHarness.frames(1);
		BattleTest.cursorCol = 4;
		BattleTest.cursorRow = 5;
		BattleUnit u = BattleTest.place(2, BattleTest.find(-1, false));
		battle.scriptStep = 32;
		battle.scriptPending = true;
		battle.dialogReady = true;
		// Line 33's banner asks for a boost: 5 on the unit, 激励, 是; 5 closes the popup.
		GameHarness.press(53);
		assertEquals(7, battle.bannerKind);
		GameHarness.press(53);
		assertEquals(18, battle.state);
		GameHarness.press(53);
		assertEquals(34, battle.scriptStep);
		GameHarness.press(53);
		GameHarness.until(() -> battle.state == 24 && battle.menuState.animStep == 5, 10);
		GameHarness.press(53);
		assertEquals(1, u.boostLevel);
		// The dialog shows line 34; its confirm ends the tutorial, back in the battle.
		assertTrue(battle.scriptPending);
		assertEquals(34, battle.scriptStep);
		confirmUntil(() -> !battle.scriptPending);
		assertEquals(35, battle.scriptStep);
		assertFalse(battle.waiting);
		assertEquals(1, battle.state);
	}
}
