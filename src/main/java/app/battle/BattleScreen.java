/*
 * Runs a battle and the camp menus around it. It holds campaign progress: recruited heroes, owned
 * and equipped items, cleared stages and ingots. It builds each stage from resource tables, and on
 * every paint it draws and advances the screen that the integer state selects, while handleKey
 * routes the last key to that screen's handler. requestState and queueState only record
 * pendingState; applyPendingState later swaps the state and runs its entry actions, so when
 * several requests arrive before it runs, the last one wins. In battle, drawBattleHud also acts as
 * the wave engine, spawning enemies from BattleTables as waveTimer passes each spawn time. Lua
 * scripts drive story scenes by leaving a command in the static luaArgs array, which
 * handleLuaCommand decodes while state is 5.
 */
package app.battle;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import game.core.bg.LeftBackground;
import game.core.bg.RightBackground;
import game.core.data.DataFile;
import game.engine.util.GraphicsUtil;
import game.core.text.TextRenderer;
import game.core.GameCanvas;
import game.core.TextBox;
import script.lua.vm.engine.Engine;
import script.lua.vm.value.LuaValues;

public class BattleScreen {

	/**
	 * Sentinel for pendingState and previousState. applyPendingState does nothing while
	 * pendingState is negative, so a negative request is ignored.
	 */
	protected static final int STATE_NONE = -1;

	/**
	 * Directions for moveCursor. The key handlers, repeatHeldKey and the automatic pans pass these
	 * rather than raw key codes.
	 */
	private final static int DIR_UP = 0;
	private final static int DIR_DOWN = 1;
	private final static int DIR_LEFT = 2;
	private final static int DIR_RIGHT = 3;

	/**
	 * Id of the screen shown; paint and handleKey both switch on it. For example, 1 is the battle
	 * field, 5 a running Lua script, 9 the loading transition and 18 the unit or camp popup. A
	 * value with no branch in paint's switch gets only the overlays.
	 */
	public int state;
	public int previousState = STATE_NONE;
	/**
	 * Target recorded by queueState and consumed by applyPendingState, which copies it into state
	 * and resets it to STATE_NONE. A second request made before that overwrites the first.
	 */
	public int pendingState = STATE_NONE;
	/**
	 * Both restart at 0 on every full state entry in applyPendingState. Only updateIntroScroll
	 * advances them: stateTimer counts frames and stateStartTick cycles 0-7 for the camp flash.
	 */
	private int stateTimer;
	private int stateStartTick;
	GameScreen owner;
	MapRenderer mapView;
	/**
	 * Owned item ids in ascending order, rebuilt by collectUnlockedIds on entering state 17. The
	 * treasure screen reads unlockedIds[cursorIndex], and only the first unlockedCount entries are
	 * current.
	 */
	public int[] unlockedIds;
	public LeftBackground leftBg;
	public RightBackground rightBg;
	/**
	 * Pixel offset of the view into the map, clamped by moveCursor and the pans. drawPlacementGrid
	 * subtracts it to turn map pixels into screen pixels.
	 */
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * Map cell under the cursor, read everywhere as mapView.map.cells[cursorRow * columns +
	 * cursorCol]. enterStage starts it at column 4, row 5.
	 */
	private int cursorCol = 0;
	private int cursorRow = 0;
	/**
	 * Key seen on the previous call and how many calls in a row it has stayed down; repeatHeldKey
	 * uses both for auto-repeat.
	 */
	private int lastKey = 0;
	private int keyRepeat = 0;
	/**
	 * Animations here are Points used as frame ranges: x is the first frame, y the frame count and
	 * originX the frame drawn next, so a run ends once originX passes x + y - 1. introAnim is the
	 * run drawCamp plays at the camp once curEnergy reaches 0.
	 */
	private Point introAnim;
	/**
	 * While true, units[unitCount] holds the unit being placed. It is not yet counted in
	 * unitCount, so loops over placed units skip it, and cancelling only nulls that slot.
	 */
	public boolean placingUnit;
	/**
	 * Number of placed units; units[0] to units[unitCount - 1] are valid.
	 */
	public int unitCount = 0;
	public int enemyCount;
	/**
	 * Pause flag. While it is set, updateTimers holds waveTimer and jadeEffectTimer and
	 * drawBattleHud holds winTimer. Prompts, scripts and the skill screen set it, and their
	 * handlers clear it.
	 */
	public boolean waiting = false;
	/**
	 * Camp durability and its cap. maxEnergy follows campLevel (50, 80 or 120); when curEnergy
	 * reaches 0, drawCamp plays introAnim and moves to the game-over state 15.
	 */
	public int curEnergy;
	public int maxEnergy;
	public int campLevel;
	/**
	 * Scripted first-play sequence. While scriptPending is set, paint shows dialog line scriptStep
	 * and handleKey advances it; scriptStep also gates tutorial locks in several handlers.
	 */
	public boolean scriptPending = false;
	public int scriptStep;
	EffectImageCache effects;
	Enemy[] enemies;
	BattleUnit[] units;
	/**
	 * Five skill slots indexed 0-4. skillReady marks a usable slot, and skillCharge (0-6) animates
	 * its icon: skillFlash counts it down to 0 when the slot becomes ready, and skillCooling
	 * counts it back up to 6 after use, one step per drawBattleHud call.
	 */
	public boolean[] skillReady;
	public boolean[] skillFlash;
	public boolean[] skillCooling;
	public int[] skillCharge;
	/**
	 * Per-hero flags indexed by hero id 0-34. heroSeen lets the hero list offer a hero for
	 * purchase; heroRecruited lets it be viewed and deployed.
	 */
	public boolean[] heroSeen;
	public boolean[] heroRecruited;
	/**
	 * Per-item flags for item ids 0-39. itemEquipped stops one item being slotted twice. Ids 35-39
	 * enable the skill slots and speedUp rather than being equipped.
	 */
	public boolean[] itemOwned;
	public boolean[] itemEquipped;
	public boolean[] stageCleared;
	/**
	 * Both are set when a unit is placed. paint clears unitPlacedFlag on the first frame that is
	 * not waiting and unitPlaced on the next, so unitPlaced stays true through at least one more
	 * running frame.
	 */
	public boolean unitPlaced;
	public boolean unitPlacedFlag;
	/**
	 * Chosen per stage from BattleTables.stageBackgrounds. drawBattleHud paints leftBg if it is
	 * set, otherwise rightBg if that is set.
	 */
	public boolean useLeftBg;
	public boolean useRightBg;
	CampScreen menuState;
	public static NpcImageCache resources;
	public MonsterInfo[] heroes;
	public DataFile uiSheet1;
	public DataFile uiSheet2;
	public DataFile uiSheet3;
	public DataFile uiSheet4;
	public DataFile introSheet;
	public DataFile dialogSheet;
	public DataFile itemSheet;
	public TextBox introText;
	public TextBox dialogText;
	public TextBox itemNameText;
	public TextBox skillText;
	/**
	 * Static, so all instances share these and they can be reached without one. killCount is the
	 * kill-point pool, capped at 100, that pays for skills 0, 1, 3 and 4.
	 */
	public static int maxStage;
	public static int gold;
	public static int killCount;
	public static int ingots;
	public static int savedEndlessWave;
	/**
	 * Three hero ids shown in the recruit panel; handleSelectGeneralKey reads
	 * aliveSlots[selectedIndex] with selectedIndex 0-2.
	 */
	public int[] aliveSlots;
	public static TextRenderer fontRenderer;
	/**
	 * Spawn point handed to each new enemy by spawnEnemy. drawBattleHud switches it between the
	 * base and alt points when spawns alternate.
	 */
	public int startCol;
	public int startRow;
	public String[] skillNames;
	public String[] skillDescs;
	public TextBox bossText;
	public int endlessWave;
	/**
	 * The stage's two spawn points: base comes from the per-stage GameConfig tables, alt from a
	 * small table row that enterStage picks by stage.
	 */
	public int baseCol;
	public int baseRow;
	public int baseLayer;
	public int altCol;
	public int altRow;
	public int altLayer;
	public int unlockedCount = 0;
	/**
	 * When false, the next applyPendingState swaps state without resetting timers or running entry
	 * actions, music or menu resets, then sets this back to true. queueState(id, false) is the
	 * only call here that clears it.
	 */
	private boolean stateQueued = true;
	/**
	 * Frames the save message has been up; paint closes it and starts the transition once it
	 * passes 10.
	 */
	private int messageTimer = 0;
	// menu entries packed as 4-bit codes, one per menu row
	public int menuCodes = 274960;
	/**
	 * Camp upgrade and repair animations. startLevelUpFx and startRepairFx set these and rewind
	 * their Points, and drawCamp clears them when the run ends.
	 */
	public boolean levelUpFx = false;
	public boolean repairFx = false;
	public Point levelUpAnim;
	public Point repairAnim;
	/**
	 * In battle, paint sets GameConfig.frameDelay to 30 instead of 100 while this is on. Key 0
	 * toggles it once item 39 is owned.
	 */
	public boolean speedUp = false;
	/**
	 * Floating texts (ScrollText) that drawBattleHud draws, at most 100. removeEffects drops
	 * finished ones from the front.
	 */
	ScrollText[] banners;
	int bannerCount = 0;
	/**
	 * Short rising sprite runs and their map positions; paint appends a kill marker at each dead
	 * enemy's spot.
	 */
	Point[] animations;
	int[] animX;
	int[] animY;
	int animCount = 0;
	/**
	 * Wave engine state. wavesStarted gates the clock, waveTimer counts ticks in the current wave,
	 * waveIndex is the wave, and spawnCursor is the next entry of
	 * BattleTables.waveMonsters[waveIndex] to spawn.
	 */
	public boolean wavesStarted = false;
	public int waveTimer = 0;
	public int spawnCursor = 0;
	public int waveIndex = 0;
	/**
	 * Free-running counters that updateTimers cycles through 0-3, 0-9 and 0-1.
	 */
	public int tick4;
	public int tick10;
	public int tick2;
	/**
	 * Indexes of the enemies that died during one paint pass, collected in ascending order;
	 * removeDeadEnemies compacts enemies by them.
	 */
	public int deadCount;
	public int[] deadIndices;
	public int spawnLayer;
	/**
	 * Phase of the opening pan in updateScrolling: 3 moves right, 1 down, 2 left and 0 up, and 5
	 * hands over to play. It starts at 3.
	 */
	public int scrollState = 3;
	public boolean fieldOnlyFlag = false;
	/**
	 * Command written by the script side. Element 0 is the op code that handleLuaCommand decodes,
	 * and later entries are its arguments. Commands meant to run once set it back to null.
	 */
	public static Object[] luaArgs;
	/**
	 * Which screen updateLua draws beneath a script: 0 the field, 1 the hero list, 2 the shop, 3
	 * the hero detail. Ops 12, 14 and 15 set it.
	 */
	private int luaPhase = 0;
	/**
	 * Op code of the last Lua command decoded, or -1 before any. handleScriptKey switches on it,
	 * so keys answer whatever the script is showing.
	 */
	public int luaOp = -1;
	/**
	 * Wrapped lines of the box that drawDialogFrame shows.
	 */
	private String[] dialogLines;
	private int lastDialogId = -1;
	/**
	 * Highlighted answer of an open yes/no choice; it is reset to yes after each answer.
	 */
	private boolean choiceYes = true;
	public TextBox dialogBox;
	/**
	 * Speaker split off the current dialog line, and the line id it came from. showDialog rebuilds
	 * dialogBox only when the id changes, and applyPendingState resets lastSpeakerId to force a
	 * rebuild after a state change.
	 */
	private String speakerName;
	private int lastSpeakerId = -1;
	/**
	 * True once dialogBox has shown the whole current line; until then confirm keys go to
	 * dialogBox.advance instead of moving on.
	 */
	public boolean dialogReady = true;
	public int stage = 0;
	public int bonusGold;
	/**
	 * Where paintTransition goes when the loading run finishes: values under 50 are states of this
	 * class, and 50 and up are owner screens.
	 */
	public int nextState = 0;
	/**
	 * Shake offset for mapView.paint. paint resets both to 0 right after using them, so a value
	 * set by playJadeSkill shakes the following frame only.
	 */
	public int offsetX;
	public int offsetY;
	public boolean endlessMode;
	/**
	 * Unit whose range and sprite are drawn on top, or -1 for none.
	 */
	public int selectedUnit = -1;
	public boolean speechOn = false;
	public TextBox speechText;
	public int bannerY;
	public int bannerKind;
	/**
	 * Pulsing highlight frame: highlightRect gives the box, highlightDir which corner it grows
	 * from, and highlightBlink the 0-3 pulse step.
	 */
	public boolean highlightOn = false;
	Frame highlightRect;
	public int highlightDir;
	public int highlightBlink;
	/**
	 * Index into units of the unit the popup acts on, or 100 when the camp cell was chosen.
	 */
	public int targetUnit;
	public int displayNumber;
	/**
	 * jadeSkillKind picks the effect playJadeSkill plays, levelEndTimer is that effect's frame
	 * counter, and jadeEffectTimer is the countdown shown on the HUD.
	 */
	public int jadeSkillKind;
	public int levelEndTimer;
	public int jadeEffectTimer;
	public String[] messageLines;
	public String[] bubbleLines;
	/**
	 * Message box state. choiceOpen adds yes/no answers, and choiceKind tells handleKey what a yes
	 * does.
	 */
	public boolean messageOpen = false;
	public boolean choiceOpen = false;
	public int choiceKind = 0;
	/**
	 * Camp position in map pixels; drawCamp places the camp and its effects relative to it.
	 */
	public int mapX;
	public int mapY;
	public int heroBlink;
	/**
	 * Toggles between 0 and 1 on each drawCamp call while the camp is damaged, alternating the two
	 * damage frames.
	 */
	public byte animIndex;
	/**
	 * flashOn brightens the camp during the stage 1 pan. flashHit brightens it and tints the
	 * screen red for one frame, after which drawBattleHud clears it.
	 */
	public boolean flashOn = false;
	public boolean flashHit = false;
	/**
	 * Number of leading banners or animations to drop after this frame's pass.
	 */
	int doneBanners = 0;
	int doneAnims = 0;
	private int winTimer = 0;
	private int startBlink = 0;
	private int dialogBlink = 0;
	private int tempInt = 0;
	/**
	 * Frame ranges in uiSheet3: speedUpAnim for the speed icon, and goldAnims for the four skill
	 * icons' ready animations.
	 */
	private Point speedUpAnim = new Point(51, 2);
	private Point[] goldAnims = {
			new Point(45, 2),
			new Point(47, 2),
			new Point(43, 2),
			new Point(49, 2)
		};
	private int cellBlink = 0;
	/**
	 * Draw order built by drawSortedSprites: ids below 35 are units, and the others are enemy
	 * indexes plus 35.
	 */
	public int[] drawOrder;
	public int drawCount;
	/**
	 * True when every recruited hero is deployed, which shows the start prompt. drawSortedSprites
	 * also uses it as a scratch flag.
	 */
	public boolean allHeroesOut = false;
	public boolean tutorialPanDone;

	/**
	 * Sets first-play defaults: stage 1, campLevel 1 with 50 energy, 200 ingots and heroes 0-2
	 * recruited. loadOtherData runs before any hero stats are computed. The screen is 240 by 320.
	 */
	public BattleScreen(GameScreen owner) {
		this.owner = owner;
		menuState = new CampScreen(this);
		fontRenderer = new TextRenderer();
		GraphicsUtil.init();
		resources = new NpcImageCache();
		effects = new EffectImageCache();
		maxStage = 1;
		System.out.println("Come  here。。。。");
		savedEndlessWave = 0;
		stage = 1;
		campLevel = 1;
		maxEnergy = 50;
		ingots = 200;
		// Room for all 40 item ids, which collectUnlockedIds fills.
		unlockedIds = new int[40];
		leftBg = new LeftBackground();
		rightBg = new RightBackground();
		leftBg.init(240, 320);
		rightBg.init(240, 320);
		loadOtherData();
		if (repairAnim == null)
			repairAnim = new Point(8, 14);
		if (levelUpAnim == null)
			levelUpAnim = new Point(8, 14);
		introAnim = new Point(0, 8);
		// These sizes match the 60-slot enemy array allocated in enterStage and the 100-entry
		// effect queues.
		deadIndices = new int[60];
		banners = new ScrollText[100];
		animations = new Point[100];
		animX = new int[100];
		animY = new int[100];
		itemOwned = new boolean[40];
		itemEquipped = new boolean[40];
		heroRecruited = new boolean[35];
		heroSeen = new boolean[35];
		stageCleared = new boolean[30];
		heroes = new MonsterInfo[35];
		aliveSlots = new int[3];
		skillReady = new boolean[5];
		skillFlash = new boolean[5];
		skillCooling = new boolean[5];
		skillCharge = new int[5];
		// Charge 6 is the resting value: a slot's icon stays full until skillFlash counts it down.
		for (int i = 0; i < 5; i++) {
			skillReady[i] = false;
			skillFlash[i] = false;
			skillCooling[i] = false;
			skillCharge[i] = 6;
		}
		killCount = 0;
		for (int i = 0; i < 35; i++) {
			heroes[i] = new MonsterInfo(i);
			if (i < 3)
				heroRecruited[i] = true;
			else
				heroRecruited[i] = false;
		}
		// A failure while loading the font or the UI sheets is only printed; construction goes on
		// with whatever had loaded.
		try {
			fontRenderer.load(getClass().getResourceAsStream("/font"));
			uiSheet1 = new DataFile("ui01", 94, 94);
			uiSheet2 = new DataFile("ui02", 81, 81);
			uiSheet3 = new DataFile("ui03", 53, 53);
			uiSheet4 = new DataFile("ui04", 11, 11);
			uiSheet1.load();
			uiSheet2.load();
			uiSheet3.load();
			uiSheet4.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears campaign progress back to first-play values and saves at once. Heroes 0-2 stay
	 * recruited, every MonsterInfo is rebuilt, and heroSeen, items and cleared stages are cleared.
	 * maxEnergy is left alone because enterStage derives it from campLevel.
	 */
	public void resetProgress() {
		for (int i = 0; i < 40; i++) {
			itemOwned[i] = false;
			itemEquipped[i] = false;
			// Heroes use 35 slots and stages 30, so inside the 40-step item loop these index
			// guards keep each array in range.
			if (i < 35) {
				if (i > 2)
					heroRecruited[i] = false;
				heroSeen[i] = false;
				heroes[i] = new MonsterInfo(i);
				if (i < 30)
					stageCleared[i] = false;
			}
		}
		maxStage = 1;
		ingots = 200;
		campLevel = 1;
		savedEndlessWave = 0;
		saveProgress();
	}

	/**
	 * Writes progress into GameCanvas's save store and commits it with saveGame. Each array goes
	 * one value per slot under its own base, and loadProgress must read each back at the same base
	 * and slot.
	 */
	public void saveProgress() {
		for (int s = 0; s < 40; s++) {
			GameCanvas.setSaveBits(itemOwned[s] ? 1 : 0, 49, s);
		}
		for (int s = 0; s < 35; s++) {
			GameCanvas.setSaveBits(heroRecruited[s] ? 1 : 0, 689, s);
		}
		for (int s = 0; s < 35; s++) {
			GameCanvas.setSaveBits(heroSeen[s] ? 1 : 0, 1249, s);
		}
		for (int s = 0; s < 30; s++) {
			GameCanvas.setSaveBits(stageCleared[s] ? 1 : 0, 1809, s);
		}
		System.out.println("Save  maxLevel =========" + maxStage);
		GameCanvas.setSaveByte((byte) maxStage, 2289);
		for (int s = 0; s < 35; s++) {
			GameCanvas.setSaveBits(heroes[s].level, 2305, s);
		}
		for (int s = 0; s < 35; s++) {
			// An empty equipment slot (-1) is stored as 100, which loadProgress turns back into
			// -1. Item ids run 0-39, so 100 cannot collide with one.
			GameCanvas.setSaveBits(
					heroes[s].skillA == -1 ? 100 : heroes[s].skillA, 2865,
					s * 3);
			GameCanvas.setSaveBits(
					heroes[s].skillB == -1 ? 100 : heroes[s].skillB, 2865,
					s * 3 + 1);
			GameCanvas.setSaveBits(
					heroes[s].skillC == -1 ? 100 : heroes[s].skillC, 2865,
					s * 3 + 2);
		}
		GameCanvas.setSaveBits(ingots, 4548, 0);
		GameCanvas.setSaveByte((byte) campLevel, 4609);
		// Only the experience within the current level is stored: a level 3 hero with expReward
		// 2450 saves 450, and loadProgress adds (level - 1) * 1000 back.
		for (int s = 0; s < 35; s++) {
			GameCanvas.setSaveBits(heroes[s].expReward
					- (heroes[s].level - 1) * 1000, 4626, s);
		}
		// Volume and the best endless wave are stored as single bytes, as are maxStage and
		// campLevel.
		GameCanvas.setSaveByte((byte) GameCanvas.volume, 5745);
		GameCanvas.setSaveByte((byte) savedEndlessWave, 5761);
		GameCanvas.saveGame();
	}

	/**
	 * Reads what saveProgress wrote and rebuilds the derived values: hero maxHp from the loaded
	 * tables, equipped flags from the item slots, maxEnergy from campLevel, and total experience
	 * from the stored remainder.
	 */
	public void loadProgress() {
		for (int s = 0; s < 40; s++) {
			itemOwned[s] = GameCanvas.getSaveBits(49, s) == 1;
		}
		for (int s = 0; s < 35; s++) {
			heroRecruited[s] = GameCanvas.getSaveBits(689, s) == 1;
		}
		// Items 30-34 are exclusive to heroes 18, 21, 27 and 25 (see handleTreasureKey), so a
		// recruited hero always has its items owned, whatever the saved item flags say.
		if (heroRecruited[18]) {
			itemOwned[30] = true;
			itemOwned[31] = true;
		}
		if (heroRecruited[21])
			itemOwned[32] = true;
		if (heroRecruited[27])
			itemOwned[33] = true;
		if (heroRecruited[25])
			itemOwned[34] = true;
		for (int s = 0; s < 35; s++) {
			heroSeen[s] = GameCanvas.getSaveBits(1249, s) == 1;
		}
		for (int s = 0; s < 30; s++) {
			stageCleared[s] = GameCanvas.getSaveBits(1809, s) == 1;
		}
		maxStage = GameCanvas.getSaveByte(2289);
		for (int s = 0; s < 35; s++) {
			heroes[s].level = GameCanvas.getSaveBits(2305, s);
			// maxHp is rebuilt from tables that loadOtherData reads, so those tables must be
			// loaded first. Example: base 100, base level 1, level 5 and attackGrowth 250 give 100 + 4
			// * 250 / 100 = 110. The multiply happens before the divide.
			heroes[s].maxHp = GameConfig.baseStats[heroes[s].id]
					+ (heroes[s].level - GameConfig.baseLevels[heroes[s].id])
					* BattleTables.attackGrowth[heroes[s].id] / 100;
			// applyLevelBonus is called only after maxHp has been rebuilt for the loaded level.
			heroes[s].applyLevelBonus();
		}
		// Slot value 100 means empty and becomes -1; any other value is an item id and marks that
		// item as equipped.
		for (int s = 0; s < 35; s++) {
			tempInt = GameCanvas.getSaveBits(2865, s * 3);
			if (tempInt != 100) {
				itemEquipped[tempInt] = true;
			} else
				tempInt = -1;
			heroes[s].skillA = tempInt;
			tempInt = GameCanvas.getSaveBits(2865, s * 3 + 1);
			if (tempInt != 100) {
				itemEquipped[tempInt] = true;
			} else
				tempInt = -1;
			heroes[s].skillB = tempInt;
			tempInt = GameCanvas.getSaveBits(2865, s * 3 + 2);
			if (tempInt != 100) {
				itemEquipped[tempInt] = true;
			} else
				tempInt = -1;
			heroes[s].skillC = tempInt;
		}
		ingots = GameCanvas.getSaveBits(4548, 0);
		campLevel = GameCanvas.getSaveByte(4609);
		// A campLevel outside 1-3 leaves maxEnergy at its previous value.
		switch (campLevel) {
		case 1:
			maxEnergy = 50;
			break;
		case 2:
			maxEnergy = 80;
			break;
		case 3:
			maxEnergy = 120;
			break;
		default:
			break;
		}
		// Inverse of the saveProgress step: level 3 with a stored 450 gives expReward 2450.
		for (int s = 0; s < 35; s++) {
			heroes[s].expReward = (heroes[s].level - 1) * 1000
					+ GameCanvas.getSaveBits(4626, s);
		}
		savedEndlessWave = GameCanvas.getSaveByte(5761);
	}

	/**
	 * Sets up a fresh battle for the current stage. It rebuilds the map view, loads the stage's
	 * text, map, tiles and wave tables, resets skills, energy, gold, counters and spawn points,
	 * and replaces the units array. Callers set stage or endlessMode first, as
	 * handleStageSelectKey and paint's state 0 do before starting the transition.
	 */
	public void enterStage() {
		speedUp = false;
		deadCount = 0;
		// Endless mode plays on map 43 with the index-13 camp and spawn entries; setting stage to
		// 1 keeps the stage-indexed text and background lookups in range.
		if (endlessMode) {
			stage = 1;
		}
		if (mapView != null) {
			mapView.dispose();
			mapView = null;
		}
		mapView = new MapRenderer(this);
		scriptPending = false;
		tutorialPanDone = false;
		scriptStep = 0;
		bannerCount = 0;
		try {
			dialogSheet = new DataFile("dialog", 31, 0);
			introSheet = new DataFile("intro", 30, 0);
			itemSheet = new DataFile("item", 2, 0);
			introText = new TextBox();
			dialogText = new TextBox();
			itemNameText = new TextBox();
			skillText = new TextBox();
			bossText = new TextBox();
			dialogText.setText(dialogSheet.getString(stage - 1));
			bossText.setText(dialogSheet.getString(30));
			introText.setText(introSheet.getString(stage - 1));
			itemNameText.setText(itemSheet.getString(0));
			skillText.setText(itemSheet.getString(1));
			dialogSheet.load();
			introSheet.load();
			itemSheet.load();
			introText.setArea(192, 200);
			introText.setLineGap(20);
			dialogText.setColors(0, 16711680);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Built once. Each of the 36 skill lines is split at its first full-width colon into a
		// name and a description.
		if (skillNames == null) {
			skillNames = new String[36];
			skillDescs = new String[36];
			for (int i = 0; i < 36; i++) {
				skillDescs[i] = skillText.getLine(i);
				int h = skillDescs[i].indexOf("：");
				skillNames[i] = skillDescs[i].substring(0, h);
				skillDescs[i] = skillDescs[i].substring(h + 1);
			}
		}
		scrollX = 0;
		scrollY = 0;
		cursorCol = 4;
		cursorRow = 5;
		// Background 0 means none, 1 the right background and 2 the left; any other value keeps
		// the previous choice.
		switch (BattleTables.stageBackgrounds[stage - 1]) {
		case 0:
			useLeftBg = false;
			useRightBg = false;
			break;
		case 1:
			useLeftBg = false;
			useRightBg = true;
			break;
		case 2:
			useLeftBg = true;
			useRightBg = false;
			break;
		default:
			break;
		}
		// fieldOnlyFlag is recomputed only on a stage's first play, so a replay keeps its last
		// value. Lua op 11 can also set it.
		if (stage == maxStage) {
			switch (stage) {
			case 8:
			case 12:
			case 17:
			case 18:
				fieldOnlyFlag = true;
				break;
			default:
				fieldOnlyFlag = false;
				break;
			}
		}
		MapRenderer.initMapBins();
		// The map viewport starts at y 28, below the 28-pixel top bar that drawBattleHud draws.
		mapView.setViewport(0, 28, 240, 277);
		if (endlessMode) {
			mapView.loadMap(43);
			mapView.loadTiles(13);
		} else {
			// Stage n uses map 29 + n and tile set n - 1; stage 5, for example, loads map 34 and
			// tiles 4.
			mapView.loadMap(30 + stage - 1);
			mapView.loadTiles(0 + stage - 1);
		}
		mapView.scrollToY(scrollY - MapRenderer.originY
				- MapRenderer.topInset, true);
		mapView.scrollToX(scrollX - MapRenderer.originX, true);
		for (int i = 0; i < 5; i++) {
			skillReady[i] = false;
			skillFlash[i] = false;
			skillCooling[i] = false;
			skillCharge[i] = 6;
		}
		// The stage's waves go into BattleTables here, before any wave can start.
		loadEnemyData(stage - 1);
		// Entering these stages marks heroes as seen, which lets the hero list offer them for
		// purchase.
		switch (stage) {
		case 3:
			heroSeen[3] = true;
			break;
		case 11:
			heroSeen[15] = true;
			break;
		case 12:
			heroSeen[18] = true;
			break;
		case 13:
			heroSeen[21] = true;
			break;
		case 17:
			heroSeen[25] = true;
			break;
		case 18:
			heroSeen[26] = true;
			break;
		case 19:
			heroSeen[27] = true;
			heroSeen[28] = true;
			break;
		case 20:
			heroSeen[29] = true;
			break;
		case 21:
			heroSeen[32] = true;
			break;
		case 22:
			heroSeen[34] = true;
			break;
		default:
			break;
		}
		switch (campLevel) {
		case 1:
			maxEnergy = 50;
			break;
		case 2:
			maxEnergy = 80;
			break;
		case 3:
			maxEnergy = 120;
			break;
		default:
			break;
		}
		// The camp starts each stage at full durability for its level.
		curEnergy = maxEnergy;
		if (endlessMode) {
			mapX = GameConfig.campX[13];
			mapY = GameConfig.campY[13];
			gold = BattleTables.startGold[0];
			baseCol = GameConfig.spawnX[13];
			baseRow = GameConfig.spawnY[13];
			baseLayer = GameConfig.spawnLayers[13];
			endlessWave = 0;
		} else {
			mapX = GameConfig.campX[stage - 1];
			mapY = GameConfig.campY[stage - 1];
			gold = BattleTables.startGold[stage - 1];
			baseCol = GameConfig.spawnX[stage - 1];
			baseRow = GameConfig.spawnY[stage - 1];
			baseLayer = GameConfig.spawnLayers[stage - 1];
		}
		killCount = 0;
		wavesStarted = false;
		waveTimer = 0;
		spawnCursor = 0;
		waveIndex = 0;
		unitCount = 0;
		waiting = false;
		for (int i = 0; i < 35; i++) {
			heroes[i].deployed = false;
		}
		startCol = baseCol;
		startRow = baseRow;
		spawnLayer = baseLayer;
		// tempInt picks the row of the alt spawn tables; stages with no case share row 0.
		switch (stage) {
		case 14:
			tempInt = 0;
			break;
		case 19:
			tempInt = 1;
			break;
		case 25:
			tempInt = 2;
			break;
		case 27:
			tempInt = 3;
			break;
		case 28:
			tempInt = 4;
			break;
		case 30:
			tempInt = 5;
			break;
		default:
			tempInt = 0;
			break;
		}
		altCol = GameConfig.altSpawnX[tempInt];
		altRow = GameConfig.altSpawnY[tempInt];
		altLayer = GameConfig.altSpawnLayers[tempInt];
		// The enemy array is kept between stages and only enemyCount is reset. Its 60 slots match
		// deadIndices.
		if (enemies == null)
			enemies = new Enemy[60];
		enemyCount = 0;
		// A fresh 35-slot array each stage. A hero already deployed cannot be chosen again, so one
		// slot per hero id is enough.
		units = new BattleUnit[35];
		// The first play of stage 3 starts with two allied units in place. Their cells are marked
		// 9 and their info.deployed set, as for any placed unit.
		if (maxStage == stage && stage == 3) {
			units[0] = new BattleUnit(21, 9, this);
			units[1] = new BattleUnit(27, 9, this);
			units[0].setPosition(84, 455);
			units[1].setPosition(156, 359);
			units[0].deployed = true;
			units[1].deployed = true;
			units[0].info.deployed = true;
			units[1].info.deployed = true;
			mapView.map.cells[18 * mapView.map.columns + 3] = 9;
			mapView.map.cells[14 * mapView.map.columns + 6] = 9;
			units[0].refreshStats();
			units[1].refreshStats();
			unitCount = 2;
		}
		// Clears the recruit panel's remembered position so a new stage opens at the first slot.
		menuState.savedCounter = 0;
		menuState.savedIndex = 0;
	}

	/**
	 * Reads the stat and price tables from /other.dat. The file holds nine int arrays, each a
	 * count followed by that many big-endian ints, read in this fixed order, so the order must
	 * match the file exactly. On an IOException the message is printed and any table not yet
	 * reached keeps its previous contents.
	 */
	public static void loadOtherData() {
		try {
			DataInputStream dis = new DataInputStream(BattleScreen.class
					.getResourceAsStream("/other.dat"));
			int size = dis.readInt();
			GameConfig.baseStats = new int[size];
			for (int h = 0; h < size; h++) {
				GameConfig.baseStats[h] = dis.readInt();
			}
			size = dis.readInt();
			GameConfig.baseLevels = new int[size];
			for (int h = 0; h < size; h++) {
				GameConfig.baseLevels[h] = dis.readInt();
			}
			size = dis.readInt();
			BattleTables.enemyStrength = new int[size];
			for (int h = 0; h < size; h++) {
				BattleTables.enemyStrength[h] = dis.readInt();
			}
			size = dis.readInt();
			BattleTables.itemPrices = new int[size];
			for (int h = 0; h < size; h++) {
				BattleTables.itemPrices[h] = dis.readInt();
			}
			size = dis.readInt();
			BattleTables.startGold = new int[size];
			for (int h = 0; h < size; h++) {
				BattleTables.startGold[h] = dis.readInt();
			}
			size = dis.readInt();
			BattleTables.clearIngots = new int[size];
			for (int h = 0; h < size; h++) {
				BattleTables.clearIngots[h] = dis.readInt();
			}
			size = dis.readInt();
			BattleTables.perfectIngots = new int[size];
			for (int h = 0; h < size; h++) {
				BattleTables.perfectIngots[h] = dis.readInt();
			}
			size = dis.readInt();
			BattleTables.recruitPrices = new int[size];
			for (int h = 0; h < size; h++) {
				BattleTables.recruitPrices[h] = dis.readInt();
			}
			size = dis.readInt();
			BattleTables.attackGrowth = new int[size];
			for (int h = 0; h < size; h++) {
				BattleTables.attackGrowth[h] = dis.readInt();
			}
			dis.close();
		} catch (IOException e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Reads one stage's waves from two parallel files: enemy.dat holds monster ids and timer.dat
	 * spawn times. Each file starts with a stage count and a table of per-stage offsets counted in
	 * shorts. At the stage's offset comes a wave count, then for each wave a spawn count and that
	 * many shorts. Both files must have the same shape, because the inner loop reads spawnsA
	 * entries from each.
	 */
	public static void loadEnemyData(int stage) {
		try {
			DataInputStream dis = new DataInputStream(BattleScreen.class
					.getResourceAsStream("/enemy.dat"));
			DataInputStream dis2 = new DataInputStream(BattleScreen.class
					.getResourceAsStream("/timer.dat"));

			int size = dis.readInt();
			int size2 = dis2.readInt();

			int[] offA = new int[size];
			int[] offB = new int[size2];

			for (int h = 0; h < size; h++) {
				offA[h] = dis.readInt();
				offB[h] = dis2.readInt();
			}

			// Offsets are in shorts, so << 1 turns them into bytes: an offset of 120 skips 240
			// bytes past the offset table.
			dis.skipBytes(offA[stage] << 1);
			dis2.skipBytes(offB[stage] << 1);

			short linesA = dis.readShort();
			short linesB = dis2.readShort();
			// waveMonsters[w][i] is the monster id of the i-th spawn in wave w, and
			// waveSpawnTimes[w][i] is its spawn time.
			BattleTables.waveMonsters = new short[linesA][];
			BattleTables.waveSpawnTimes = new short[linesB][];
			for (int h = 0; h < linesA; h++) {
				short spawnsA = dis.readShort();
				short spawnsB = dis2.readShort();
				BattleTables.waveMonsters[h] = new short[spawnsA];
				BattleTables.waveSpawnTimes[h] = new short[spawnsB];
				for (int l = 0; l < spawnsA; l++) {
					BattleTables.waveMonsters[h][l] = dis.readShort();
					BattleTables.waveSpawnTimes[h][l] = dis2.readShort();
				}
			}
			dis.close();
			dis2.close();
		} catch (IOException e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Endless mode's step to the next set of waves. stage and endlessWave go up, and the wave
	 * tables at index (stage - 1) mod 30 are loaded, so after stage 30 the sets repeat (stage 31
	 * loads index 0). The map and spawn points stay as they are.
	 */
	public void nextStage() {
		stage++;
		endlessWave++;
		loadEnemyData((stage - 1) % 30);
		waveTimer = 0;
		spawnCursor = 0;
		waveIndex = 0;
	}

	/**
	 * Packs the owned item ids into unlockedIds in ascending order and records their count; with
	 * items 2, 7 and 35 owned it gives [2, 7, 35] and unlockedCount 3.
	 */
	public void collectUnlockedIds() {
		int f = 0;
		for (int s = 0; s < 40; s++) {
			if (itemOwned[s]) {
				unlockedIds[f] = s;
				f++;
			}
		}
		unlockedCount = f;
	}

	/**
	 * Commits a queued state change. It records previousState, runs leaveState for the old state
	 * and the entry actions of the new one, restarts the music and resets CampScreen's cursor
	 * fields. The hero list and the recruit panel keep their remembered positions.
	 */
	public void applyPendingState() {
		if (pendingState < 0)
			return;
		previousState = state;
		state = pendingState;
		pendingState = STATE_NONE;
		// A queueState(id, false) request ends here: the state changes but nothing else is reset.
		if (!stateQueued) {
			stateQueued = true;
			return;
		}
		stateTimer = 0;
		stateStartTick = 0;
		// previousState already holds the old state, which is what leaveState switches on.
		leaveState();
		switch (state) {
		case 1:
			// Entering battle readies each skill slot whose item is owned and starts its icon
			// flash: item 35 enables slot 0, 36 slot 1, 39 slot 2, 37 slot 3 and 38 slot 4. Slots
			// that are already ready are left as they are.
			if (itemOwned[39] && !skillReady[2]) {
				skillReady[2] = true;
				skillFlash[2] = true;
				skillCooling[2] = false;
			}
			if (itemOwned[35] && !skillReady[0]) {
				skillReady[0] = true;
				skillFlash[0] = true;
				skillCooling[0] = false;
			}
			if (itemOwned[36] && !skillReady[1]) {
				skillReady[1] = true;
				skillFlash[1] = true;
				skillCooling[1] = false;
			}
			if (itemOwned[37] && !skillReady[3]) {
				skillReady[3] = true;
				skillFlash[3] = true;
				skillCooling[3] = false;
			}
			if (itemOwned[38] && !skillReady[4]) {
				skillReady[4] = true;
				skillFlash[4] = true;
				skillCooling[4] = false;
			}
			break;
		case 2:
		case 3:
		case 4:
		case 11:
		case 14:
		case 15:
		case 21:
			// These overlay states pause the wave clock; their exit paths clear waiting again.
			waiting = true;
			break;
		case 5:
			// Reaching the script state on stages 2, 3 and 4 hands out the skill items, so the
			// next entry to battle enables their slots.
			switch (stage) {
			case 2:
				itemOwned[39] = true;
				break;
			case 3:
				itemOwned[35] = true;
				break;
			case 4:
				itemOwned[38] = true;
				itemOwned[36] = true;
				itemOwned[37] = true;
				break;
			default:
				break;
			}
			break;
		case 8:
			unlockHeroes();
			break;
		case 9:
			// A random tip for the loading screen, wrapped at 180 pixels; paintTransition draws
			// bubbleLines.
			bubbleLines = TextBox.wrapText(BattleTables.tips[GameCanvas.randomInt()
					% BattleTables.tips.length], '\n', 180);
			break;
		case 17:
			collectUnlockedIds();
			break;
		default:
			break;
		}
		playStageMusic();
		if (previousState == 18) {
			selectedUnit = -1;
		}
		lastSpeakerId = -1;
		// Going back from hero detail (11) to the list (10) turns infoIndex into a cell and a
		// page, with 9 heroes per page: infoIndex 20 gives cell 2 on page 2. The recruit panel (2)
		// saves its position in savedIndex and savedCounter when left and restores it on
		// re-entry.
		if (state == 10 && previousState == 11) {
			menuState.selectedIndex = menuState.infoIndex % 9;
			menuState.counter = menuState.infoIndex / 9;
		} else if (previousState == 2) {
			menuState.savedIndex = menuState.selectedIndex;
			menuState.savedCounter = menuState.counter;
		} else if (state == 2) {
			menuState.selectedIndex = menuState.savedIndex;
			menuState.counter = menuState.savedCounter;
		} else {
			menuState.selectedIndex = 0;
			menuState.counter = 0;
		}
		menuState.animStep = 0;
		// The grid cursor and scroll row survive only when coming back from state 13.
		if (previousState != 13) {
			menuState.scrollRow = 0;
			menuState.cursorIndex = 0;
		}
		menuState.menuIndex = 0;
		// tabIndex survives entry to the treasure screen (17), which needs it to know which item
		// slot (3-5) to fill.
		if (state != 17) {
			menuState.tabIndex = 0;
		}
		// The stage map opens on the newest unlocked stage.
		if (state == 12 && maxStage < 31) {
			menuState.selectedIndex = maxStage - 1;
		}
	}

	/**
	 * paint lowers frameDelay to 30 while speedUp is on in battle, and leaving battle puts it
	 * back to 100.
	 */
	private void leaveState() {
		switch (previousState) {
		case 1:
			if (GameConfig.frameDelay == 30)
				GameConfig.frameDelay = 100;
			break;
		default:
			break;
		}
	}

	/**
	 * Queues a full state change, with entry actions, for the next applyPendingState.
	 */
	public void requestState(int stateId) {
		queueState(stateId, true);
	}

	/**
	 * Records the target. With immediate false, the switch skips the entry actions and resets. A
	 * later call before the switch overwrites the target.
	 */
	public void queueState(int stateId, boolean immediate) {
		stateQueued = immediate;
		pendingState = stateId;
	}

	/**
	 * Loading screen for state 9. Each call draws the next frame of the loader run whose range is
	 * in NpcImageCache.info. Five frames in, it releases the UI pack and uiSheet1; at fifteen it
	 * preloads an enemy. When the run ends it rewinds, goes to target and releases the NPC images.
	 * The tip chosen on entering state 9 is drawn over it.
	 */
	public void paintTransition(int target) {
		GameCanvas.graphics.drawImage(uiSheet1.getImage(0), 0, 0, 0);
		NpcImageCache.loader.selectGroup(NpcImageCache.info.originX);
		NpcImageCache.loader.drawCurrent(0, 0, 0);
		NpcImageCache.info.originX++;
		if (NpcImageCache.info.originX == NpcImageCache.info.x + 5) {
			GameScreen.uiPack.release();
			uiSheet1.release();
		}
		if (NpcImageCache.info.originX == NpcImageCache.info.x + 15) {
			new Enemy(0, 1, this).preload();
		}
		if (NpcImageCache.info.originX == NpcImageCache.info.x + NpcImageCache.info.y) {
			NpcImageCache.info.originX = NpcImageCache.info.x;
			// targets from 50 on are screens of the owner
			if (target < 50) {
				requestState(target);
			} else {
				owner.changeState(target - 50);
			}
			NpcImageCache.releaseImages();
		}
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "提示", 108, 50, 0, 16777215, 0);
		// A one-line tip is centred; longer tips are drawn left-aligned from x 30, 14 pixels
		// apart.
		if (bubbleLines.length == 1) {
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, bubbleLines[0], 120, 76, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
		} else {
			for (int i = 0; i < bubbleLines.length; i++) {
				GraphicsUtil.drawBorderedString(GameCanvas.graphics, bubbleLines[i], 30, 76 + i * 14, 0,
						16777215, 0);
			}
		}
	}

	/**
	 * Starts the track for the current state. Battle and the pan (states 1 and 7) pick a story
	 * track by stage, and stages not listed use Story3. Menus, the stage map, results and the
	 * finale have fixed tracks. States with no case leave whatever is playing.
	 */
	public void playStageMusic() {
		switch (state) {
		case 1:
		case 7:
			switch (stage) {
			case 1:
			case 9:
			case 10:
			case 14:
			case 19:
			case 28:
				GameScreen.loopMusic("story1");
				break;
			case 3:
			case 6:
			case 7:
			case 11:
			case 15:
			case 16:
				GameScreen.loopMusic("story2");
				break;
			case 4:
			case 13:
			case 17:
			case 18:
			case 24:
				GameScreen.loopMusic("story4");
				break;
			case 5:
			case 8:
			case 12:
			case 20:
			case 27:
			case 30:
				GameScreen.loopMusic("story5");
				break;
			default:
				GameScreen.loopMusic("Story3");
				break;
			}
			break;
		case 4:
		case 6:
		case 8:
		case 17:
			GameScreen.loopMusic("reday");
			break;
		case 9:
			GameScreen.stopMusic();
			break;
		case 12:
			GameScreen.loopMusic("map");
			break;
		case 14:
			GameScreen.playJingle("win");
			break;
		case 15:
			GameScreen.playJingle("gameover");
			break;
		case 22:
			GameScreen.loopMusic("final");
			break;
		default:
			break;
		}
	}

	/**
	 * Recruits the heroes that join after certain stages, and only when the stage is being played
	 * for the first time (stage == maxStage). The join message shows only if the group's checked
	 * hero was not yet recruited, so the flags can be set again without repeating it.
	 */
	public void unlockHeroes() {
		if (maxStage != stage)
			return;
		switch (stage) {
		case 3:
			if (!heroRecruited[4])
				showMessage("李典加入阵营");
			heroRecruited[4] = true;
			break;
		case 4:
			if (!heroRecruited[6])
				showMessage("曹仁 曹洪加入阵营");
			heroRecruited[6] = true;
			heroRecruited[5] = true;
			break;
		case 5:
			if (!heroRecruited[7])
				showMessage("荀彧 荀攸 典韦加入阵营");
			for (int i = 6; i < 10; i++) {
				heroRecruited[i] = true;
			}
			break;
		case 6:
			if (!heroRecruited[10])
				showMessage("刘晔 于禁 许褚加入阵营");
			for (int i = 10; i < 13; i++) {
				heroRecruited[i] = true;
			}
			break;
		case 8:
			if (!heroRecruited[13])
				showMessage("满宠 徐晃加入阵营");
			heroRecruited[13] = true;
			heroRecruited[14] = true;
			break;
		case 10:
			if (!heroRecruited[16])
				showMessage("郭嘉 程昱加入阵营");
			heroRecruited[16] = true;
			heroRecruited[17] = true;
			break;
		case 12:
			if (!heroRecruited[20])
				showMessage("张辽 贾诩加入阵营");
			heroRecruited[20] = true;
			heroRecruited[19] = true;
			break;
		case 14:
			if (!heroRecruited[22])
				showMessage("曹丕 张郃加入阵营");
			heroRecruited[22] = true;
			heroRecruited[23] = true;
			break;
		case 15:
			if (!heroRecruited[24])
				showMessage("甄姬加入阵营");
			heroRecruited[24] = true;
			break;
		case 19:
			if (!heroRecruited[30])
				showMessage("司马懿加入阵营");
			heroRecruited[30] = true;
			break;
		case 20:
			if (!heroRecruited[31])
				showMessage("庞德加入阵营");
			heroRecruited[31] = true;
			break;
		case 21:
			if (!heroRecruited[33])
				showMessage("曹彰加入阵营");
			heroRecruited[33] = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Routes GameCanvas.lastKey through layers in priority order: an open tutorial banner, then a
	 * modal message, then the first-play script, and finally the handler for the current state.
	 * The digit cases use the MIDP codes of '0'-'9' (48-57) and '*' (42). The handlers treat -1,
	 * -2, -3, -4 and -5 as the same actions as keys 2, 8, 4, 6 and 5.
	 */
	public void handleKey() {
		// While a banner is up, bannerKind (the kind passed to showBanner) decides which keys it
		// consumes. A return swallows the key; a break lets it reach the handlers below.
		if (speechOn) {
			switch (bannerKind) {
			// Kind 0 closes on confirm and advances the script.
			case 0:
				if (GameCanvas.lastKey != 53 && GameCanvas.lastKey != -5)
					return;
				speechOn = false;
				scriptStep++;
				break;
			case 1:
				if (GameCanvas.lastKey != 53 && GameCanvas.lastKey != -5)
					return;
				speechOn = false;
				highlightOn = false;
				scriptStep++;
				// Kind 1 chains straight into the next line as a kind 2 banner.
				showBanner(dialogText.getLine(scriptStep), 225, 2);
				break;
			case 2:
				if (GameCanvas.lastKey != 53 && GameCanvas.lastKey != -5 && GameCanvas.lastKey == -7)
					return;
				break;
			case 3:
				// Kind 3 waits for '*', the key that starts the waves, then lets it through.
				if (GameCanvas.lastKey == 42) {
					speechOn = false;
					highlightOn = false;
					scriptStep++;
					break;
				}
				return;
			case 4:
				// Kind 4 blocks the soft keys and skill keys 1, 3, 7 and 9. Other keys pass,
				// except that in state 2 only confirm passes. Confirm itself passes only on a cell
				// whose value is at most 3 and not 2, the camp.
				if (GameCanvas.lastKey != -6 && GameCanvas.lastKey != -7 && GameCanvas.lastKey != 49
						&& GameCanvas.lastKey != 51 && GameCanvas.lastKey != 55 && GameCanvas.lastKey != 57) {
					if (state == 2 && GameCanvas.lastKey != 53 && GameCanvas.lastKey != -5
							&& GameCanvas.lastKey != -6)
						return;
					if ((GameCanvas.lastKey != 53 && GameCanvas.lastKey != -5)
							|| (mapView.map.cells[cursorRow * mapView.map.columns + cursorCol] <= 3
									&& mapView.map.cells[cursorRow * mapView.map.columns + cursorCol] != 2))
						break;
					return;
				}
				return;
			case 5:
				if (GameCanvas.lastKey != 53 && GameCanvas.lastKey != -5)
					return;
				// Kind 5 drops the highlight on confirm and lets the key through with the banner
				// still up.
				highlightOn = false;
				break;
			case 6:
				// Kind 6 waits for key 1, the first skill, then lets it through.
				if (GameCanvas.lastKey == 49) {
					speechOn = false;
					scriptStep++;
					break;
				}
				return;
			case 7:
				// Kind 7 in battle lets cursor keys pass, and confirm only on cells of value 5 or
				// more. In the unit popup it passes back on the camp, confirm on a unit's first
				// entry (which also closes the banner) and up on a later entry. In the recruit
				// panel only back passes.
				if (GameCanvas.lastKey != -6 && GameCanvas.lastKey != -7 && GameCanvas.lastKey != 49
						&& GameCanvas.lastKey != 51 && GameCanvas.lastKey != 55 && GameCanvas.lastKey != 57
						&& state == 1) {
					if ((GameCanvas.lastKey != 53 && GameCanvas.lastKey != -5)
							|| mapView.map.cells[cursorRow * mapView.map.columns + cursorCol] >= 5)
						break;
					return;
				}
				if (state == 18) {
					if (targetUnit == 100 && GameCanvas.lastKey == -7)
						break;
					if (targetUnit != 100 && menuState.selectedIndex == 0
							&& (GameCanvas.lastKey == 53 || GameCanvas.lastKey == -5)) {
						speechOn = false;
						scriptStep++;
						break;
					}
					if (targetUnit != 100 && menuState.selectedIndex > 0
							&& (GameCanvas.lastKey == 50 || GameCanvas.lastKey == -1))
						break;
					return;
				}
				if (state == 2 && GameCanvas.lastKey == -7)
					break;
				return;
			default:
				break;
			}
		}
		// A message box is modal: confirm answers or closes it, left and right move the yes/no
		// mark, and every key stops here.
		if (messageOpen) {
			switch (GameCanvas.lastKey) {
			case -5:
			case 53:
				// choiceKind says which prompt is open: 1 back to the main menu, 2 boost a unit, 3
				// upgrade the camp, 4 repair, 5 exchange ingots for gold, 6 buy an item, 7 recruit
				// a hero, 8 back to the stage map, 9 a script question.
				if (choiceOpen) {
					if (choiceYes) {
						switch (choiceKind) {
						case 1:
							// 52 is above 50, so paintTransition hands over to owner screen 2 instead
							// of a local state.
							nextState = 52;
							requestState(9);
							messageOpen = false;
							waiting = false;
							break;
						case 2:
							// The price is cost << (boostLevel + 1), because + binds tighter
							// than <<. With cost 100 the three boosts cost 200, 400 and 800. The
							// prompt in handleUnitMenuKey uses the same expression, so the two
							// must stay in step.
							if (gold < heroes[units[targetUnit].heroId].cost << units[targetUnit].boostLevel + 1) {
								showMessage("金钱不足！");
								requestState(1);
								break;
							}
							if (units[targetUnit].boostLevel < 3) {
								gold -= heroes[units[targetUnit].heroId].cost << units[targetUnit].boostLevel + 1;
								messageOpen = false;
								waiting = true;
								requestState(24);
							}
							break;
						case 3:
							// Difficulty 1 upgrades for 500 ingots and campLevel 2 for 1000; at 3
							// nothing is charged. The raise itself happens when the level-up
							// animation reaches its sixth frame in drawCamp.
							if (campLevel == 1) {
								if (ingots < 500)
									showMessage("元宝不足");
								else {
									ingots -= 500;
									startLevelUpFx();
									messageOpen = false;
									waiting = false;
								}
							} else if (campLevel == 2) {
								if (ingots < 1000)
									showMessage("元宝不足");
								else {
									ingots -= 1000;
									startLevelUpFx();
									messageOpen = false;
									waiting = false;
								}
							}
							requestState(1);
							break;
						case 4:
							if (ingots < 300)
								showMessage("元宝不足");
							else {
								ingots -= 300;
								startRepairFx();
								messageOpen = false;
								waiting = false;
							}
							requestState(1);
							break;
						// Exchange: 50 ingots buy 500 gold for this stage.
						case 5:
							if (ingots < 50) {
								showMessage("元宝不足");
							} else {
								ingots -= 50;
								gold += 500;
								showMessage("获得500金钱");
								waiting = false;
							}
							requestState(1);
							break;
						// Buys the shop item under the cursor at its BattleTables.itemPrices
						// price.
						case 6:
							if (ingots < BattleTables.itemPrices[menuState.cursorIndex]) {
								showMessage("元宝不足");
								break;
							}
							ingots -= BattleTables.itemPrices[menuState.cursorIndex];
							itemOwned[menuState.cursorIndex] = true;
							showMessage("购买成功");
							break;
						case 7:
							if (ingots < BattleTables.recruitPrices[menuState.infoIndex]) {
								showMessage("元宝不足");
								break;
							}
							ingots -= BattleTables.recruitPrices[menuState.infoIndex];
							heroRecruited[menuState.infoIndex] = true;
							showMessage("收服成功");
							break;
						case 8:
							messageOpen = false;
							waiting = false;
							nextState = 12;
							requestState(9);
							break;
						case 9:
							messageOpen = false;
							scriptStep = 20;
							scriptPending = true;
							break;
						default:
							break;
						}
					} else {
						// A no to the script question jumps to step 21, where a yes goes to 20.
						// Declining the main-menu prompt keeps waiting as it was.
						if (choiceKind == 9) {
							scriptStep = 21;
							scriptPending = true;
						}
						messageOpen = false;
						if (choiceKind != 1)
							waiting = false;
					}
					choiceKind = 0;
					choiceYes = true;
					choiceOpen = false;
					break;
				}
				// This is the message handleWinKey shows after saving. Confirming it starts the
				// transition at once instead of waiting for paint's timer.
				if (messageLines[0].equals("游戏已记录")) {
					requestState(9);
					messageTimer = 0;
				}
				messageOpen = false;
				// Closing a plain message resumes battle only when no script is waiting to show
				// its next line.
				if (state == 1 && !scriptPending)
					waiting = false;
				break;
			case -4:
			case 54:
				if (choiceOpen)
					choiceYes = false;
				break;
			case -3:
			case 52:
				if (choiceOpen)
					choiceYes = true;
				break;
			default:
				break;
			}
			return;
		}
		// Scripted sequence for the first play of stages 1-3. Each confirm advances scriptStep,
		// which is also the dialog line shown. At set steps control returns to the player
		// (scriptPending false) with a banner or highlight, and other code raises scriptPending
		// again once the task is done. While a line is still being revealed (dialogReady false),
		// the key goes to dialogBox instead.
		if (maxStage < 4 && stage == maxStage && !endlessMode && scriptPending) {
			if (GameCanvas.lastKey == -5 || GameCanvas.lastKey == 53) {
				if (dialogReady) {
					scriptStep++;
					// First stage: at steps 7, 11, 13, 16 and 18 the script hands control back to
					// the player, mostly with a banner whose kind limits the keys, and the
					// placement code raises scriptPending again.
					if (maxStage == 1) {
						if (scriptStep == 7) {
							scriptPending = false;
							showBanner(dialogText.getLine(scriptStep), 225, 0);
						} else if (scriptStep == 11) {
							scriptPending = false;
							showBanner(dialogText.getLine(scriptStep), 225, 3);
							highlightRect(0, 28, 17, 42, 0);
						} else if (scriptStep == 13) {
							scriptPending = false;
							showBanner(dialogText.getLine(scriptStep), 230, 4);
						} else if (scriptStep == 16) {
							scriptPending = false;
							waiting = false;
						} else if (scriptStep == 18) {
							scriptPending = false;
							showBanner(dialogText.getLine(scriptStep), 230, 4);
						}
					} else if (maxStage == 2 && stage == 2) {
						// Second stage: the script opens the hero list, walks a highlight over its
						// parts, opens the shop at step 14 (skipping 15) and the preparation menu
						// at 18, then asks a question at 19.
						if (scriptStep == 1) {
							requestState(10);
						} else if (scriptStep == 2) {
							scriptPending = false;
							highlightRect(91, 30, 56, 78, 4);
							showBanner(dialogText.getLine(scriptStep), 225, 5);
						} else if (scriptStep == 4) {
							highlightRect(150, 56, 70, 14, 4);
						} else if (scriptStep == 5) {
							highlightRect(150, 71, 70, 14, 4);
						} else if (scriptStep == 6) {
							highlightRect(150, 86, 70, 14, 4);
						} else if (scriptStep == 7) {
							highlightRect(150, 101, 70, 14, 4);
						} else if (scriptStep == 8) {
							highlightRect(9, 121, 90, 84, 4);
						} else if (scriptStep == 9) {
							highlightRect(103, 121, 127, 84, 4);
						} else if (scriptStep == 11) {
							highlightOn = false;
						} else if (scriptStep == 14) {
							showMessage(dialogText.getLine(scriptStep));
							requestState(4);
							scriptStep++;
						} else if (scriptStep == 18) {
							requestState(8);
						} else if (scriptStep == 19) {
							scriptPending = false;
							showChoice(dialogText.getLine(scriptStep), 9);
						} else if (scriptStep == 21) {
							scriptPending = false;
							requestState(7);
						} else if (scriptStep == 22) {
							scriptPending = false;
						} else if (scriptStep == 33) {
							waiting = true;
							scriptPending = false;
							showBanner(dialogText.getLine(scriptStep), 225, 7);
						} else if (scriptStep == 35) {
							scriptPending = false;
							waiting = false;
						}
					} else if (maxStage == 3 && stage == 3) {
						// Third stage: step 8 shows its line as a message and jumps to 9, and step
						// 11 hands over with a banner that waits for key 1.
						if (scriptStep == 8) {
							showMessage(dialogText.getLine(scriptStep));
							scriptStep++;
							highlightRect(18, 24, 204, 22, 4);
						} else if (scriptStep == 9) {
							waiting = true;
						} else if (scriptStep == 10) {
							highlightOn = false;
						} else if (scriptStep == 11) {
							waiting = true;
							scriptPending = false;
							showBanner(dialogText.getLine(scriptStep), 225, 6);
						} else if (scriptStep == 14) {
							scriptPending = false;
							waiting = false;
						}
					}
				} else {
					dialogBox.advance(GameCanvas.lastKey);
				}
			}
			return;
		}
		// Reached only when no banner, message or script has consumed the key.
		switch (state) {
		case 1:
			handleBattleKey();
			break;
		case 2:
			handleSelectGeneralKey();
			break;
		case 3:
			handleMenuKey();
			break;
		case 4:
			handleShopKey();
			break;
		case 5:
			handleScriptKey();
			break;
		case 8:
			handlePrepareKey();
			break;
		case 10:
			handleGeneralListKey();
			break;
		case 11:
			handleGeneralInfoKey();
			break;
		case 12:
			handleStageSelectKey();
			break;
		case 14:
			handleWinKey();
			break;
		case 15:
			handleGameOverKey();
			break;
		case 17:
			handleTreasureKey();
			break;
		case 18:
			handleUnitMenuKey();
			break;
		case 25:
			handleEndingKey();
			break;
		default:
			break;
		}
	}

	/**
	 * Stage map keys. Right and left move over the unlocked stages (up to maxStage and at most
	 * 30), confirm starts the selected stage through the intro transition, and back asks about
	 * returning to the main menu.
	 */
	private void handleStageSelectKey() {
		// After the first clear, the stage-1 script continues here until step 28 resets scriptStep
		// to 0; steps 25 and 28 are shown as messages.
		if (maxStage == 2 && stage == 1 && scriptStep > 20 && dialogText != null) {
			if (GameCanvas.lastKey == -5 || GameCanvas.lastKey == 53) {
				if (dialogReady) {
					scriptStep++;
					if (scriptStep == 25) {
						showMessage(dialogText.getLine(scriptStep));
						scriptStep++;
					} else if (scriptStep == 28) {
						showMessage(dialogText.getLine(scriptStep));
						scriptStep = 0;
					}
				} else {
					dialogBox.advance(GameCanvas.lastKey);
				}
			}
			return;
		}
		switch (GameCanvas.lastKey) {
		case -7:
			showChoice("确认返回主菜单？", 1);
			break;
		case -6:
		case -5:
		case 53:
			// selectedIndex is zero-based, so index 4 starts stage 5. enterStage runs now, and the
			// intro (6) follows the transition.
			stage = menuState.selectedIndex + 1;
			enterStage();
			nextState = 6;
			requestState(9);
			break;
		case -4:
		case 54:
			if (menuState.selectedIndex < maxStage - 1
					&& menuState.selectedIndex < 29) {
				menuState.selectedIndex++;
				menuState.counter = 0;
			}
			GameScreen.playSound("choose");
			break;
		case -3:
		case 52:
			if (menuState.selectedIndex > 0) {
				menuState.selectedIndex--;
				menuState.counter = 0;
			}
			GameScreen.playSound("choose");
			break;
		default:
			break;
		}
	}

	/**
	 * Result screen. Back is accepted only once the result animation has run (animStep 5 or more,
	 * selectedIndex 3 or more). It raises maxStage on a first clear, banks the ingots earned,
	 * saves and shows the save message. That message leads through the transition to the stage
	 * map, or to the finale after stage 30.
	 */
	private void handleWinKey() {
		if (menuState.animStep >= 5 && menuState.selectedIndex >= 3) {
			switch (GameCanvas.lastKey) {
			case -7:
				// Replays never raise maxStage, and it stops at 30.
				if (stage == maxStage && maxStage < 30)
					maxStage++;
				if (stage == 30) {
					nextState = 22;
					menuState.finaleDialogs = true;
				} else
					nextState = 12;
				ingots += menuState.accumulated + menuState.bonusTotal;
				saveProgress();
				showMessage("游戏已记录");
				messageTimer = 0;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Game-over menu with two entries: 0 restarts through state 0, which rebuilds the stage in
	 * paint, and 1 asks about the main menu. Progress is saved on either confirm.
	 */
	private void handleGameOverKey() {
		switch (GameCanvas.lastKey) {
		case -6:
		case -5:
		case 53:
			if (menuState.selectedIndex == 0) {
				requestState(0);
				if (endlessMode) {
					// Endless mode keeps the wave reached in savedEndlessWave. A non-zero savedEndlessWave also
					// suppresses the endless hint in updateScrolling.
					savedEndlessWave = endlessWave;
					saveProgress();
				}
			} else {
				showChoice("确认返回主菜单？", 1);
			}
			saveProgress();
			break;
		case -2:
		case 56:
			menuState.selectedIndex = 1;
			GameScreen.playSound("choose");
			break;
		case -1:
		case 50:
			GameScreen.playSound("choose");
			menuState.selectedIndex = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Left soft key leaves state 25 for the result screen and recruits hero 15.
	 */
	private void handleEndingKey() {
		switch (GameCanvas.lastKey) {
		case -6:
			requestState(14);
			heroRecruited[15] = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Hero detail keys. Tabs 0-2 show skills and tabs 3-5 the three item slots. Right jumps from
	 * any skill tab to slot 3 and then steps to 5; left steps back to 3 and then to tab 0; down
	 * and up move among the skill tabs only.
	 */
	private void handleGeneralInfoKey() {
		switch (GameCanvas.lastKey) {
		case -7:
			// Back returns to whichever screen opened the detail, as recorded in infoReturnState.
			requestState(menuState.infoReturnState);
			waiting = false;
			break;
		case -6:
		case -5:
		case 53:
			if (menuState.infoReturnState == 10 && menuState.returnState == 8) {
				// tabIndex 0-2 are skill tabs and 3-5 are item slots A, B and C. Only the detail
				// screen reached through battle preparation (infoReturnState 10, returnState 8) may open
				// the treasure bag.
				if (menuState.tabIndex > 2) {
					GameScreen.playSound("choose");
					requestState(17);
				}
				break;
			}
			if (menuState.tabIndex > 2)
				showMessage("只可在战前准备中装备宝物！");
			break;
		case -4:
		case 54:
			if (menuState.tabIndex < 3)
				menuState.tabIndex = 3;
			else if (menuState.tabIndex < 5)
				menuState.tabIndex++;
			GameScreen.playSound("choose");
			break;
		case -3:
		case 52:
			if (menuState.tabIndex == 3)
				menuState.tabIndex = 0;
			else if (menuState.tabIndex > 3)
				menuState.tabIndex--;
			GameScreen.playSound("choose");
			break;
		case -2:
		case 56:
			if (menuState.tabIndex < heroes[menuState.infoIndex].skillIds.length - 1)
				menuState.tabIndex++;
			GameScreen.playSound("choose");
			break;
		case -1:
		case 50:
			if (menuState.tabIndex > 0 && menuState.tabIndex < 3)
				menuState.tabIndex--;
			GameScreen.playSound("choose");
			break;
		default:
			break;
		}
	}

	/**
	 * Hero list keys over a 3 by 3 grid with four pages (counter 0-3), where infoIndex =
	 * selectedIndex + counter * 9. The last page holds only heroes 27-34, so its cell 8 is never
	 * selectable; page 3, cell 7 is hero 34.
	 */
	private void handleGeneralListKey() {
		switch (GameCanvas.lastKey) {
		case -7:
			requestState(menuState.returnState);
			break;
		case -5:
		case 53:
			menuState.infoIndex = menuState.selectedIndex + menuState.counter * 9;
			// During the stage 2 tutorial only hero 1 can be opened; opening it closes the banner
			// and advances the script.
			if (maxStage == 2 && stage == 2 && scriptStep == 2) {
				if (menuState.infoIndex != 1)
					return;
				speechOn = false;
				scriptStep++;
			}
			if (heroRecruited[menuState.infoIndex]) {
				menuState.infoReturnState = state;
				GameScreen.playSound("tishi");
				requestState(11);
				break;
			}
			if (heroSeen[menuState.infoIndex]) {
				showChoice("收服该武将需要" + BattleTables.recruitPrices[menuState.infoIndex]
						+ "元宝,是否收服？", 7);
				break;
			}
			showMessage("尚未发现该武将");
			break;
		case -4:
		case 54:
			// Right moves within a row. From the last column, or from cell 7 on page 3, it turns
			// the page with wrap-around, and on page 3 it pulls cell 8 back to 7.
			if (menuState.selectedIndex % 3 < 2
					&& (menuState.selectedIndex != 7 || menuState.counter != 3))
				menuState.selectedIndex++;
			else {
				menuState.counter = GameCanvas.wrapIncrement(menuState.counter, 4, true);
				if (menuState.counter == 3 && menuState.selectedIndex == 8)
					menuState.selectedIndex = 7;
			}
			GameScreen.playSound("choose");
			break;
		case -3:
		case 52:
			if (menuState.selectedIndex % 3 > 0)
				menuState.selectedIndex--;
			else
				menuState.counter = GameCanvas.wrapDecrement(menuState.counter, 4, true);
			GameScreen.playSound("choose");
			break;
		case -2:
		case 56:
			// Down moves a row unless that would land on the missing cell 8 of page 3.
			if (menuState.selectedIndex < 6
					&& (menuState.counter != 3 || menuState.selectedIndex != 5))
				menuState.selectedIndex += 3;
			GameScreen.playSound("choose");
			break;
		case -1:
		case 50:
			if (menuState.selectedIndex > 2)
				menuState.selectedIndex -= 3;
			GameScreen.playSound("choose");
			break;
		default:
			break;
		}
	}

	/**
	 * Battle preparation menu with four wrapping entries: hero list, shop, treasure and the start
	 * pan (7). Setting returnState to 8 lets those screens come back here.
	 */
	private void handlePrepareKey() {
		switch (GameCanvas.lastKey) {
		case -7:
			showChoice("确认返回选关界面？", 8);
			break;
		case -6:
		case -5:
		case 53:
			switch (menuState.menuIndex) {
			case 0:
				requestState(10);
				break;
			case 1:
				requestState(4);
				break;
			case 2:
				requestState(17);
				break;
			case 3:
				requestState(7);
				break;
			default:
				break;
			}
			GameScreen.playSound("tishi");
			menuState.returnState = 8;
			break;
		case -2:
		case 56:
			menuState.menuIndex = GameCanvas.wrapIncrement(menuState.menuIndex, 4, true);
			GameScreen.playSound("choose");
			break;
		case -1:
		case 50:
			menuState.menuIndex = GameCanvas.wrapDecrement(menuState.menuIndex, 4, true);
			GameScreen.playSound("choose");
			break;
		default:
			break;
		}
	}

	/**
	 * Keys while a Lua script runs (state 5), chosen by the last op. Op 3 finishes or closes a
	 * dialog line, op 4 answers a message or yes/no box, op 18 answers a recruit offer, and any
	 * other op resumes on key 0 or 5. Engine.setWaiting(false) lets the script continue.
	 */
	private void handleScriptKey() {
		switch (luaOp) {
		case 3:
			switch (GameCanvas.lastKey) {
			case -5:
			case 53:
				if (dialogReady) {
					Engine.setWaiting(false);
					break;
				}
				dialogBox.advance(GameCanvas.lastKey);
				break;
			default:
				break;
			}
			break;
		case 4:
			switch (GameCanvas.lastKey) {
			case -5:
			case 53:
				// When the box is a yes/no (luaArgs[2] set), the answer goes to the script as the
				// global b1 before it resumes.
				if (luaArgs[2] != null) {
					if (choiceYes) {
						ScriptRunner.getInstance().runScriptSync("b1=true");
					} else {
						ScriptRunner.getInstance().runScriptSync("b1=false");
					}
				}
				Engine.setWaiting(false);
				choiceYes = true;
				break;
			case -4:
			case 54:
				choiceYes = false;
				break;
			case -3:
			case 52:
				choiceYes = true;
				break;
			default:
				break;
			}
			break;
		case 18:
			switch (GameCanvas.lastKey) {
			case -7:
				ScriptRunner.getInstance().runScriptSync("b1=false");
				Engine.setWaiting(false);
				break;
			case -6:
				// The offer needs strictly more ingots than the price. On success the script gets
				// b1 = true and the price is deducted.
				if (ingots > BattleTables.recruitPrices[LuaValues.toInteger(luaArgs[1]).intValue()]) {
					ScriptRunner.getInstance().runScriptSync("b1=true");
					Engine.setWaiting(false);
					ingots -= BattleTables.recruitPrices[LuaValues.toInteger(luaArgs[1]).intValue()];
					break;
				}
				showMessage("元宝不足");
				break;
			default:
				break;
			}
			break;
		default:
			switch (GameCanvas.lastKey) {
			case -5:
			case 48:
			case 53:
				Engine.setWaiting(false);
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Treasure grid of all 40 item slots, five per row with three rows visible (scrollRow is the
	 * top row). Opened from hero detail (previousState 11), confirm equips the item under the
	 * cursor into slot tabIndex 3, 4 or 5, and key 0 empties that slot; opened from elsewhere, the
	 * grid only browses.
	 */
	private void handleTreasureKey() {
		switch (GameCanvas.lastKey) {
		case -7:
			requestState(previousState);
			break;
		case -6:
		case -5:
		case 53:
			if (previousState == 11) {
				// The cursor indexes unlockedIds, the owned items in ascending order, so its
				// position maps to an item id.
				int item = unlockedIds[menuState.cursorIndex];
				if (!itemOwned[item]) {
					showMessage("尚未获得此宝物！");
					break;
				}
				if (itemEquipped[item]) {
					showMessage("宝物只可装备一次！");
					break;
				}
				// The checks run in order: owned, not already equipped, not a skill item (35-39),
				// then class rules. Items 0-3 need kind 1, 4-7 kind 2, 8-9 kind 3, 10-11 kind 4,
				// 12-15 kind 5, 28 kind 7 and 29 kind 6, and items 24 and 30-34 each belong to a
				// single hero.
				if (item > 34) {
					showMessage("神兽宝玉，不可装备！");
					break;
				}
				if (item < 4 && heroes[menuState.infoIndex].kind != 1) {
					showMessage("步兵类职业专属装备");
					break;
				}
				if (item > 3 && item < 8 && heroes[menuState.infoIndex].kind != 2) {
					showMessage("骑兵类职业专属装备");
					break;
				}
				if (item > 7 && item < 10 && heroes[menuState.infoIndex].kind != 3) {
					showMessage("弓兵类职业专属装备");
					break;
				}
				if (item > 9 && item < 12 && heroes[menuState.infoIndex].kind != 4) {
					showMessage("投石车类职业专属装备");
					break;
				}
				if (item > 11 && item < 16 && heroes[menuState.infoIndex].kind != 5) {
					showMessage("谋士类职业专属装备");
					break;
				}
				if (item == 28 && heroes[menuState.infoIndex].kind != 7) {
					showMessage("辎重类职业专属装备");
					break;
				}
				if (item == 29 && heroes[menuState.infoIndex].kind != 6) {
					showMessage("舞娘类职业专属装备");
					break;
				}
				if (item > 29 && item < 32 && menuState.infoIndex != 18) {
					showMessage("吕布专属装备");
					break;
				}
				if (item == 24 && menuState.infoIndex != 0) {
					showMessage("曹操专属装备");
					break;
				}
				if (item == 32 && menuState.infoIndex != 21) {
					showMessage("关羽专属装备");
					break;
				}
				if (item == 33 && menuState.infoIndex != 27) {
					showMessage("张飞专属装备");
					break;
				}
				if (item == 34 && menuState.infoIndex != 25) {
					showMessage("赵云专属装备");
					break;
				}
				// Slotting replaces the slot's old item and frees it for another hero.
				if (menuState.tabIndex == 3) {
					if (heroes[menuState.infoIndex].skillA > -1)
						itemEquipped[heroes[menuState.infoIndex].skillA] = false;
					heroes[menuState.infoIndex].skillA = item;
				} else if (menuState.tabIndex == 4) {
					if (heroes[menuState.infoIndex].skillB > -1)
						itemEquipped[heroes[menuState.infoIndex].skillB] = false;
					heroes[menuState.infoIndex].skillB = item;
				} else if (menuState.tabIndex == 5) {
					if (heroes[menuState.infoIndex].skillC > -1)
						itemEquipped[heroes[menuState.infoIndex].skillC] = false;
					heroes[menuState.infoIndex].skillC = item;
				}
				GameScreen.playSound("drop");
				showMessage("装备成功");
				itemEquipped[item] = true;
				requestState(11);
				// deployed is set when a hero's unit is placed, so a unit already on the field gets
				// its stats recalculated at once.
				if (heroes[menuState.infoIndex].deployed) {
					for (int i = 0; i < unitCount; i++)
						if (units[i].heroId == menuState.infoIndex) {
							units[i].refreshStats();
							break;
						}
				}
			}
			break;
		case -4:
		case 54:
			// Moving past the third visible row scrolls: cursor 15 is in row 3, beyond scrollRow 0
			// + 2, so scrollRow becomes 1.
			if (menuState.cursorIndex + 1 < 40)
				menuState.cursorIndex++;
			if (menuState.cursorIndex / 5 > menuState.scrollRow + 2)
				menuState.scrollRow++;
			GameScreen.playSound("choose");
			break;
		case -3:
		case 52:
			if (menuState.cursorIndex - 1 >= 0)
				menuState.cursorIndex--;
			if (menuState.cursorIndex / 5 < menuState.scrollRow)
				menuState.scrollRow--;
			GameScreen.playSound("choose");
			break;
		case -2:
		case 56:
			if (menuState.cursorIndex + 5 < 40)
				menuState.cursorIndex += 5;
			if (menuState.cursorIndex / 5 > menuState.scrollRow + 2)
				menuState.scrollRow++;
			GameScreen.playSound("choose");
			break;
		case -1:
		case 50:
			if (menuState.cursorIndex - 5 >= 0)
				menuState.cursorIndex -= 5;
			if (menuState.cursorIndex / 5 < menuState.scrollRow)
				menuState.scrollRow--;
			GameScreen.playSound("choose");
			break;
		case 48:
			if (previousState == 11) {
				if (menuState.tabIndex == 3) {
					if (heroes[menuState.infoIndex].skillA > -1)
						itemEquipped[heroes[menuState.infoIndex].skillA] = false;
					heroes[menuState.infoIndex].skillA = -1;
				} else if (menuState.tabIndex == 4) {
					if (heroes[menuState.infoIndex].skillB > -1)
						itemEquipped[heroes[menuState.infoIndex].skillB] = false;
					heroes[menuState.infoIndex].skillB = -1;
				} else if (menuState.tabIndex == 5) {
					if (heroes[menuState.infoIndex].skillC > -1)
						itemEquipped[heroes[menuState.infoIndex].skillC] = false;
					heroes[menuState.infoIndex].skillC = -1;
				}
				if (heroes[menuState.infoIndex].deployed) {
					for (int i = 0; i < unitCount; i++)
						if (units[i].heroId == menuState.infoIndex) {
							units[i].refreshStats();
							break;
						}
				}
				requestState(11);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shop keys over items 0-29 in the same five-wide grid as the treasure screen. Confirm refuses
	 * an owned item and otherwise asks about buying it (choice kind 6). Back returns to
	 * returnState and resumes battle if that is state 1.
	 */
	private void handleShopKey() {
		switch (GameCanvas.lastKey) {
		case -7:
			requestState(menuState.returnState);
			if (menuState.returnState == 1)
				waiting = false;
			break;
		case -6:
		case -5:
		case 53:
			if (itemOwned[menuState.cursorIndex]) {
				showMessage("已获得，请勿重复购买！");
				break;
			}
			showChoice("是否购买？", 6);
			break;
		case -4:
		case 54:
			if (menuState.cursorIndex + 1 < 30)
				menuState.cursorIndex++;
			if (menuState.cursorIndex / 5 > menuState.scrollRow + 2)
				menuState.scrollRow++;
			GameScreen.playSound("choose");
			break;
		case -3:
		case 52:
			if (menuState.cursorIndex - 1 >= 0)
				menuState.cursorIndex--;
			if (menuState.cursorIndex / 5 < menuState.scrollRow)
				menuState.scrollRow--;
			GameScreen.playSound("choose");
			break;
		case -2:
		case 56:
			if (menuState.cursorIndex + 5 < 30)
				menuState.cursorIndex += 5;
			if (menuState.cursorIndex / 5 > menuState.scrollRow + 2)
				menuState.scrollRow++;
			GameScreen.playSound("choose");
			break;
		case -1:
		case 50:
			if (menuState.cursorIndex - 5 >= 0)
				menuState.cursorIndex -= 5;
			if (menuState.cursorIndex / 5 < menuState.scrollRow)
				menuState.scrollRow--;
			GameScreen.playSound("choose");
			break;
		default:
			break;
		}
	}

	/**
	 * In-battle option menu. Up and down wrap over TextData.count rows. Confirm turns the row into
	 * a choice through menuCodes: 0 resumes battle, 1 opens the hero list, 2 and 3 hand over to
	 * owner screens 4 and 3, and 4 asks about the main menu.
	 */
	private void handleMenuKey() {
		int choice = -1;
		switch (GameCanvas.lastKey) {
		case -7:
			requestState(1);
			waiting = false;
			break;
		case -6:
		case -5:
		case 53:
			// Takes the 4-bit code of the selected row out of menuCodes. With the default 274960
			// (0x43210), row 2 gives (274960 >> 8) & 0xf = 2, so rows 0-4 map straight to choices
			// 0-4. Reordering the menu means repacking the nibbles.
			choice = menuCodes >> (menuState.selectedIndex << 2) & 0xf;
			menuState.returnState = 3;
			break;
		case -2:
		case 56:
			menuState.counter = 0;
			GameScreen.playSound("choose");
			menuState.selectedIndex = GameCanvas.wrapIncrement(menuState.selectedIndex, TextData.count, true);
			break;
		case -1:
		case 50:
			menuState.counter = 0;
			GameScreen.playSound("choose");
			menuState.selectedIndex = GameCanvas.wrapDecrement(menuState.selectedIndex, TextData.count, true);
			System.out.println("ig.IM_Count==" + TextData.count + "ig.setPointer=="
					+ menuState.selectedIndex);
			break;
		default:
			break;
		}
		switch (choice) {
		case 0:
			requestState(1);
			waiting = false;
			break;
		case 1:
			requestState(10);
			break;
		case 2:
			owner.changeState(4);
			break;
		case 3:
			owner.changeState(3);
			break;
		case 4:
			showChoice("确认返回主菜单？", 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Recruit panel keys, ignored until its opening animation passes step 4. Confirm checks that
	 * the hero is not deployed, that gold covers its cost, and the first-stage tutorial locks. It
	 * then creates the unit in units[unitCount] and returns to battle in placement mode, where
	 * handleBattleKey places or cancels it. Key 0 opens the hero's detail.
	 */
	private void handleSelectGeneralKey() {
		if (menuState.animStep > 4) {
			switch (GameCanvas.lastKey) {
			case -7:
				requestState(1);
				waiting = false;
				break;
			case -6:
			case -5:
			case 53:
				if (heroes[aliveSlots[menuState.selectedIndex]].deployed) {
					showMessage("该武将已出阵！");
					break;
				}
				if (gold - heroes[aliveSlots[menuState.selectedIndex]].cost < 0) {
					showMessage("金钱不足！");
					break;
				}
				// First stage: until step 13 only hero 1 may be chosen, and until step 18 hero 0
				// stays locked.
				if (maxStage == 1 && scriptStep < 13 && aliveSlots[menuState.selectedIndex] != 1) {
					showMessage("目前尚未解锁。");
					return;
				}
				if (maxStage == 1 && scriptStep < 18 && aliveSlots[menuState.selectedIndex] == 0) {
					showMessage("目前尚未解锁。");
					return;
				}
				units[unitCount] = new BattleUnit(aliveSlots[menuState.selectedIndex], 9, this);
				placingUnit = true;
				if (maxStage == 1 && units[unitCount].heroId == 2)
					highlightOn = false;
				requestState(1);
				break;
			case -4:
			// At the right end of the three visible slots, right moves counter with
			// nextValidIndex; left does the same with prevValidIndex at the left end.
			case 54:
				if (menuState.selectedIndex < 2)
					menuState.selectedIndex++;
				else if (menuState.selectedIndex == 2)
					menuState.counter = menuState.nextValidIndex(menuState.counter);
				GameScreen.playSound("choose");
				break;
			case -3:
			case 52:
				if (menuState.selectedIndex > 0)
					menuState.selectedIndex--;
				else if (menuState.selectedIndex == 0)
					menuState.counter = menuState.prevValidIndex(menuState.counter);
				GameScreen.playSound("choose");
				break;
			case 48:
				menuState.infoIndex = aliveSlots[menuState.selectedIndex];
				menuState.infoReturnState = state;
				requestState(11);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Popup keys for a unit or the camp. The camp entries are upgrade, repair and exchange, each
	 * asking through showChoice with waiting set; the unit entries are boost and info. The
	 * tutorial locks some entries on the first stages, and every choice returns to battle so the
	 * prompt shows over the field.
	 */
	private void handleUnitMenuKey() {
		switch (GameCanvas.lastKey) {
		case -7:
			requestState(1);
			break;
		case -6:
		case -5:
		case 53:
			if (targetUnit == 100) {
				if ((maxStage == 2 && stage == 2 && waveIndex < 4)
						|| (maxStage <= 2 && stage == 1))
					showMessage("目前尚未解锁。");
				else
					switch (menuState.selectedIndex) {
					case 0:
						switch (campLevel) {
						case 1:
							waiting = true;
							showChoice("升级使大本营耐久值到80，需要500元宝，是否升级？", 3);
							break;
						case 2:
							waiting = true;
							showChoice("升级使大本营耐久值到120,需要1000元宝，是否升级？", 3);
							break;
						case 3:
							showMessage("大本营已升至满级。");
							break;
						default:
							break;
						}
						break;
					case 1:
						if (curEnergy == maxEnergy) {
							showMessage("无需修复大本营");
							break;
						}
						waiting = true;
						showChoice("修复大本营，使大本营焕然一新需要300元宝，是否修复？", 4);
						break;
					case 2:
						waiting = true;
						showChoice("50元宝兑换500金钱，金钱只能在本关使用，是否兑换？", 5);
						break;
					default:
						break;
					}
				requestState(1);
				break;
			}
			if (menuState.selectedIndex == 0) {
				// On the first play of stage 3, units 0 and 1 are the allies that enterStage
				// placed, and they cannot be boosted.
				if (maxStage == stage && stage == 3 && targetUnit < 2) {
					showMessage("友军单位，不可激励");
				} else if ((stage == 1 && maxStage <= 2)
						|| (maxStage == 2 && stage == 2 && scriptStep < 32)) {
					showMessage("目前尚未解锁。");
				} else if (units[targetUnit].boostLevel < 3) {
					if (units[targetUnit].locked)
						return;
					tempInt = heroes[units[targetUnit].heroId].cost << units[targetUnit].boostLevel + 1;
					waiting = true;
					showChoice("此操作会花费金钱" + tempInt
							+ "提升该角色能力，是否继续？", 2);
				} else
					showMessage("已达到最高激励等级");
				requestState(1);
				break;
			}
			// Info refreshes the unit's stats first so the detail shows current values.
			menuState.infoIndex = units[targetUnit].heroId;
			units[targetUnit].refreshStats();
			menuState.infoReturnState = state;
			GameScreen.playSound("tishi");
			requestState(11);
			break;
		case -2:
		// Down stops at the last entry: index 1 for a unit, 2 for the camp.
		case 56:
			if (menuState.selectedIndex < 1
					|| (menuState.selectedIndex < 2 && targetUnit == 100))
				menuState.selectedIndex++;
			GameScreen.playSound("choose");
			break;
		case -1:
		case 50:
			if (menuState.selectedIndex > 0)
				menuState.selectedIndex--;
			GameScreen.playSound("choose");
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the camp upgrade animation from its first frame. drawCamp raises campLevel when the
	 * run reaches frame x + 6.
	 */
	public void startLevelUpFx() {
		levelUpFx = true;
		levelUpAnim.originX = levelUpAnim.x;
	}

	/**
	 * Starts the repair animation; drawCamp refills curEnergy when it reaches frame x + 6.
	 */
	public void startRepairFx() {
		repairFx = true;
		repairAnim.originX = repairAnim.x;
	}

	/**
	 * Field keys in two modes. While placing, back cancels, confirm places the unit if paint
	 * judged the cell valid, and the cursor keys move. Otherwise back opens the shop, the left
	 * soft key the menu, and confirm the popup for a unit or the camp, or the recruit panel on any
	 * other cell. Keys *, 0, 1, 3, 7 and 9 start the waves, toggle speed or spend kill points.
	 */
	private void handleBattleKey() {
		if (placingUnit) {
			switch (GameCanvas.lastKey) {
			case -7:
				units[unitCount] = null;
				placingUnit = false;
				selectedUnit = -1;
				requestState(2);
				break;
			case -5:
			case 53:
				if (units[unitCount].canPlace) {
					// Cell codes: 10 marks a type-7 unit and 9 any other unit; type 4 units also
					// take the cell to the right.
					if (units[unitCount].unitType == 7)
						mapView.map.cells[cursorRow * mapView.map.columns + cursorCol] = 10;
					else {
						mapView.map.cells[cursorRow * mapView.map.columns + cursorCol] = 9;
						if (units[unitCount].unitType == 4)
							mapView.map.cells[cursorRow * mapView.map.columns + cursorCol + 1] = 9;
					}
					// Units are anchored at the bottom centre of their cell. With 24-pixel tiles,
					// column 3 and row 18 give x = 72 + 12 = 84 and y = 432 + 23 = 455, the point
					// enterStage uses for its first ally. The popup and HUD find units by this
					// exact point.
					units[unitCount].setPosition(
							cursorCol * mapView.map.tileWidth + mapView.map.tileWidth / 2,
							cursorRow * mapView.map.tileHeight + mapView.map.tileHeight - 1);
					units[unitCount].deployed = true;
					selectedUnit = -1;
					placingUnit = false;
					units[unitCount].info.deployed = true;
					units[unitCount].refreshStats();
					unitCount++;
					// unitCount has already been increased, so the new unit is at unitCount - 1.
					gold -= units[unitCount - 1].info.cost;
					waiting = false;
					unitPlaced = true;
					unitPlacedFlag = true;
					// First-stage tutorial hooks: placing hero 1 resumes the script, hero 2 starts
					// the stage 1 pan (20), and hero 0 jumps to step 21 and hands control back.
					if (maxStage == 1 && units[unitCount - 1].heroId == 1) {
						speechOn = false;
						scriptStep++;
						scriptPending = true;
					} else if (maxStage == 1 && units[unitCount - 1].heroId == 2) {
						speechOn = false;
						scriptStep++;
						waiting = true;
						requestState(20);
					} else if (maxStage == 1 && units[unitCount - 1].heroId == 0) {
						speechOn = false;
						scriptStep = 21;
						scriptPending = false;
					}
					// Heroes 15 and 24 show floating texts when placed, and type 7 units do so
					// above level 14.
					if (units[unitCount - 1].heroId == 15)
						addEffect(new ScrollText("乐不思蜀",
								units[unitCount - 1].x,
								units[unitCount - 1].y - 15, 3,
								16777215));
					else if (units[unitCount - 1].heroId == 24) {
						addEffect(new ScrollText("魅惑",
								units[unitCount - 1].x,
								units[unitCount - 1].y - 30, 3,
								16777215));
						addEffect(new ScrollText("载歌载舞",
								units[unitCount - 1].x,
								units[unitCount - 1].y - 15, 3,
								16777215));
					} else if (units[unitCount - 1].unitType == 7
							&& units[unitCount - 1].info.level > 14) {
						addEffect(new ScrollText("粮草满仓",
								units[unitCount - 1].x,
								units[unitCount - 1].y - 15, 3,
								16777215));
					}
					GameScreen.playSound("sdown");
				}
				break;
			case -4:
			case 54:
				moveCursor(DIR_RIGHT);
				break;
			case -3:
			case 52:
				moveCursor(DIR_LEFT);
				break;
			case -2:
			case 56:
				moveCursor(DIR_DOWN);
				break;
			case -1:
			case 50:
				moveCursor(DIR_UP);
				break;
			default:
				break;
			}
			repeatHeldKey();
		} else {
			switch (GameCanvas.lastKey) {
			case -7:
				// The shop stays locked while the first stage is the furthest reached.
				if (maxStage == 1) {
					showMessage("目前尚未解锁。");
					break;
				}
				menuState.returnState = 1;
				requestState(4);
				break;
			case -6:
				menuState.animStep = 0;
				requestState(3);
				break;
			case -5:
			case 53:
				// Values above 8 (9 or 10) mean a unit stands here. Its index is found by matching
				// the anchor point, or, for a wide unit, the anchor one tile to the left.
				if (mapView.map.cells[cursorRow * mapView.map.columns + cursorCol] > 8) {
					for (int i = 0; i < unitCount; i++)
						if (units[i].x == cursorCol * mapView.map.tileWidth + mapView.map.tileWidth / 2
								&& units[i].y == cursorRow * mapView.map.tileHeight + mapView.map.tileHeight - 1) {
							targetUnit = i;
							break;
						}
					if (targetUnit >= unitCount
							|| (targetUnit < unitCount
									&& (units[targetUnit].x != cursorCol * mapView.map.tileWidth
											+ mapView.map.tileWidth / 2
											|| units[targetUnit].y != cursorRow * mapView.map.tileHeight
													+ mapView.map.tileHeight - 1))) {
						// wide units occupy the cell to the right of their anchor
						for (int i = 0; i < unitCount; i++)
							if (units[i].x + mapView.map.tileWidth == cursorCol * mapView.map.tileWidth
									+ mapView.map.tileWidth / 2
									&& units[i].y == cursorRow * mapView.map.tileHeight
											+ mapView.map.tileHeight - 1) {
								targetUnit = i;
								break;
							}
					}
					GameScreen.playSound("tishi");
					requestState(18);
					break;
				}
				// Cell value 2 is the camp; targetUnit 100 makes the popup show the camp menu.
				if (mapView.map.cells[cursorRow * mapView.map.columns + cursorCol] == 2) {
					targetUnit = 100;
					requestState(18);
					break;
				}
				// Any other cell opens the recruit panel from the start of its animation.
				menuState.animStep = 0;
				requestState(2);
				break;
			case -4:
			case 54:
				moveCursor(DIR_RIGHT);
				break;
			case -3:
			case 52:
				moveCursor(DIR_LEFT);
				break;
			case -2:
			case 56:
				moveCursor(DIR_DOWN);
				break;
			case -1:
			case 50:
				moveCursor(DIR_UP);
				break;
			// Key * sets wavesStarted, which starts the wave clock. Waves advance and spawn only
			// while it is true.
			case 42:
				wavesStarted = true;
				break;
			// Key 0 toggles speedUp once item 39 is owned; paint applies it.
			case 48:
				if (itemOwned[39]) {
					if (speedUp) {
						speedUp = false;
						break;
					}
					speedUp = true;
				}
				break;
			case 49:
				// Keys 1, 3, 7 and 9 spend 30, 50, 70 and 100 kill points on skills 0, 1, 3 and 4.
				// playJadeSkill plays them in state 16 as jadeSkillKind 0-3. killCount is capped at
				// 100, so the last skill needs a full bar.
				if (skillReady[0] && killCount > 29) {
					killCount -= 30;
					jadeSkillKind = 0;
					requestState(16);
					waiting = true;
				}
				break;
			case 51:
				if (skillReady[1] && killCount > 49) {
					killCount -= 50;
					jadeSkillKind = 1;
					requestState(16);
					waiting = true;
				}
				break;
			case 55:
				if (skillReady[3] && killCount > 69) {
					killCount -= 70;
					jadeSkillKind = 2;
					requestState(16);
					waiting = true;
				}
				break;
			case 57:
				if (skillReady[4] && killCount > 99) {
					killCount -= 100;
					jadeSkillKind = 3;
					requestState(16);
					waiting = true;
				}
				break;
			default:
				break;
			}
			repeatHeldKey();
		}
	}

	/**
	 * Auto-repeat for held cursor keys. A new key resets keyRepeat, and once the same key is still
	 * down on the seventh call, each further call moves the cursor again. The first move comes
	 * from the handler's own key switch.
	 */
	private void repeatHeldKey() {
		if (lastKey != GameCanvas.pressedKey) {
			lastKey = GameCanvas.pressedKey;
			keyRepeat = 0;
		} else {
			keyRepeat++;
			if (keyRepeat > 5) {
				keyRepeat = 5;
				switch (GameCanvas.pressedKey) {
				case -4:
				case 54:
					moveCursor(DIR_RIGHT);
					break;
				case -3:
				case 52:
					moveCursor(DIR_LEFT);
					break;
				case -2:
				case 56:
					moveCursor(DIR_DOWN);
					break;
				case -1:
				case 50:
					moveCursor(DIR_UP);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Appends a floating text, which drawBattleHud then draws and retires.
	 */
	void addEffect(ScrollText s) {
		banners[bannerCount] = s;
		bannerCount++;
	}

	/**
	 * Drops the first count entries and shifts the rest forward. A count of 0, or more than
	 * bannerCount, leaves the queue as it is.
	 */
	void removeEffects(int count) {
		if (bannerCount == 0 || count == 0 || bannerCount < count)
			return;
		for (int i = 0; i < bannerCount - count; i++) {
			banners[i] = banners[i + count];
		}
		bannerCount -= count;
	}

	/**
	 * Appends a rising sprite run at map point (x, y).
	 */
	void addAnimation(Point p, int x, int y) {
		animations[animCount] = p;
		animX[animCount] = x;
		animY[animCount] = y;
		animCount++;
	}

	void removeAnimations(int count) {
		if (animCount == 0 || count == 0 || animCount < count)
			return;
		for (int i = 0; i < animCount - count; i++) {
			animations[i] = animations[i + count];
		}
		animCount -= count;
	}

	/**
	 * Advances the wave clock only once waves have started and while nothing is pausing play, and
	 * steps the three cycling counters. jadeEffectTimer also holds while waiting is set.
	 */
	public void updateTimers() {
		if (wavesStarted && !waiting)
			waveTimer++;
		tick4++;
		tick10++;
		tick2++;
		if (tick4 > 3)
			tick4 = 0;
		if (tick10 > 9)
			tick10 = 0;
		if (tick2 > 1)
			tick2 = 0;
		if (jadeEffectTimer > 0 && !waiting)
			jadeEffectTimer--;
	}

	/**
	 * Records a dead enemy's index; paint records them in ascending order as it scans.
	 */
	public void markEnemyDead(int idx) {
		deadIndices[deadCount] = idx;
		deadCount++;
	}

	/**
	 * Compacts enemies in place, removing the recorded indices, which must be ascending with at
	 * least one. With enemyCount 5 and dead [1, 3], the first loop copies enemies[2] to slot 1 and
	 * the tail loop copies enemies[4] to slot 2, leaving 0, 2, 4 and enemyCount 3.
	 */
	public void removeDeadEnemies() {
		for (int i = 0; i < deadCount - 1; i++) {
			for (int j = deadIndices[i] - i; j < deadIndices[i + 1] - i - 1; j++)
				enemies[j] = enemies[j + i + 1];
		}
		for (int i = deadIndices[deadCount - 1] - deadCount + 1; i < enemyCount
				- deadCount; i++)
			enemies[i] = enemies[i + deadCount];
		enemyCount -= deadCount;
		deadCount = 0;
	}

	/**
	 * Appends an enemy for the monster id at the current spawn point and layer.
	 */
	public void spawnEnemy(int monsterId) {
		enemies[enemyCount] = new Enemy(monsterId, spawnLayer, this);
		enemies[enemyCount].setPosition(startCol, startRow);
		enemyCount++;
	}

	/**
	 * Opening pan of a stage (state 7). It moves the view 10 pixels per call, right to the map
	 * edge, down to the bottom, left to 0 and up to 0, then starts play. Endless mode and replays
	 * go to the recruit panel; a first play starts the stage's Lua function test<stage>() in state
	 * 5.
	 */
	public void updateScrolling() {
		mapView.paint(0, 0);
		drawCamp();
		drawBattleHud();
		switch (scrollState) {
		case 0:
			scrollY -= 10;
			if (scrollY <= 0) {
				scrollY = 0;
				scrollState = 5;
			}
			mapView.scrollToY(scrollY - MapRenderer.originY
					- MapRenderer.topInset, true);
			break;
		case 1:
			scrollY += 10;
			if (scrollY > mapView.getMapHeight() - mapView.getViewHeight()) {
				scrollY = mapView.getMapHeight() - mapView.getViewHeight();
				scrollState = 2;
			}
			mapView.scrollToY(scrollY - MapRenderer.originY
					- MapRenderer.topInset, true);
			break;
		case 2:
			scrollX -= 10;
			if (scrollX < 0) {
				scrollX = 0;
				scrollState = 0;
			}
			mapView.scrollToX(scrollX - MapRenderer.originX, true);
			break;
		case 3:
			scrollX += 10;
			if (scrollX > mapView.getMapWidth() - mapView.getViewWidth()) {
				scrollX = mapView.getMapWidth() - mapView.getViewWidth();
				scrollState = 1;
			}
			mapView.scrollToX(scrollX - MapRenderer.originX, true);
			break;
		case 5:
			// Before handing over, the cursor is walked right one step per call while startCol
			// exceeds 240 and the view is short of the right edge, and likewise down for startRow.
			if (startCol > 240 && scrollX < mapView.getMapWidth() - 240) {
				moveCursor(DIR_RIGHT);
				return;
			}
			if (startRow > 320 && scrollY < mapView.getMapHeight() - MapRenderer.screenHeight) {
				moveCursor(DIR_DOWN);
				return;
			}
			if (endlessMode) {
				requestState(2);
				if (savedEndlessWave == 0) {
					showMessage("敌人会源源不断的向我方大本营袭来，想尽一切办法消灭更多的敌人！");
				}
				break;
			}
			if (maxStage == stage) {
				dialogReady = true;
				ScriptRunner.running = true;
				ScriptRunner.getInstance().startScript("test" + stage + "()");
				requestState(5);
				break;
			}
			requestState(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Frame of the script state: draws the screen luaPhase selects, then runs the pending Lua
	 * command.
	 */
	public void updateLua() {
		switch (luaPhase) {
		case 0:
			mapView.paint(0, 0);
			drawCamp();
			drawBattleHud();
			break;
		case 1:
			menuState.drawHeroList();
			break;
		case 2:
			menuState.drawBuyScreen();
			break;
		case 3:
			menuState.drawGeneralInfo();
			break;
		default:
			break;
		}
		if (luaArgs != null) {
			handleLuaCommand();
		} else {
			System.out.println("luaObj is null!");
		}
	}

	/**
	 * Decodes luaArgs. Op 0 logs, 1 draws text (text, x, y, colour, anchor), 2 ends the script
	 * into the recruit panel, 3 shows a dialog line, 4 a message or yes/no box, 5 recruits a hero,
	 * 6 ends into battle, 11 sets fieldOnlyFlag, 12, 14 and 15 switch luaPhase, 16 shows the
	 * result, 18 a recruit offer and 19 the story page. Ops 0, 2, 6, 16 and 19 clear luaArgs and
	 * run once; the others run again each frame until the script replaces luaArgs.
	 */
	private void handleLuaCommand() {
		try {
			luaOp = LuaValues.toInteger(luaArgs[0]).intValue();
			switch (luaOp) {
			case 0:
				System.out.println("lua:" + LuaValues.toText(luaArgs[1]));
				luaArgs = null;
				break;
			case 1:
				GameCanvas.graphics.setColor(LuaValues.toInteger(luaArgs[4]).intValue());
				fontRenderer.drawText(GameCanvas.graphics, LuaValues.toText(luaArgs[1]),
						LuaValues.toInteger(luaArgs[2]).intValue(), LuaValues.toInteger(luaArgs[3]).intValue(),
						LuaValues.toInteger(luaArgs[5]).intValue());
				break;
			case 2:
				ScriptRunner.running = false;
				Engine.setWaiting(false);
				requestState(2);
				uiSheet4.release();
				luaPhase = 0;
				luaArgs = null;
				break;
			case 3:
				showDialog(LuaValues.toInteger(luaArgs[1]).intValue());
				break;
			case 4:
				if (!isTrue(luaArgs[2])) {
					drawDialogFrame(LuaValues.toInteger(luaArgs[1]).intValue());
					break;
				}
				drawYesNoDialog(LuaValues.toInteger(luaArgs[1]).intValue());
				break;
			case 5:
				// A recruited hero brings its preset equipment: each filled slot's item becomes
				// owned and equipped.
				tempInt = LuaValues.toInteger(luaArgs[1]).intValue();
				heroRecruited[tempInt] = true;
				if (heroes[tempInt].skillA >= 0) {
					itemOwned[heroes[tempInt].skillA] = true;
					itemEquipped[heroes[tempInt].skillA] = true;
				}
				if (heroes[tempInt].skillB >= 0) {
					itemOwned[heroes[tempInt].skillB] = true;
					itemEquipped[heroes[tempInt].skillB] = true;
				}
				if (heroes[tempInt].skillC >= 0) {
					itemOwned[heroes[tempInt].skillC] = true;
					itemEquipped[heroes[tempInt].skillC] = true;
				}
				break;
			case 6:
				ScriptRunner.running = false;
				Engine.setWaiting(false);
				waiting = false;
				requestState(1);
				luaPhase = 0;
				luaArgs = null;
				break;
			case 11:
				fieldOnlyFlag = true;
				break;
			case 12:
				luaPhase = 1;
				break;
			case 14:
				luaPhase = 2;
				break;
			case 15:
				luaPhase = 0;
				break;
			case 16:
				requestState(14);
				ScriptRunner.running = false;
				Engine.setWaiting(false);
				luaArgs = null;
				break;
			case 18:
				tempInt = LuaValues.toInteger(luaArgs[1]).intValue();
				menuState.drawRecruitConfirm(tempInt);
				break;
			case 19:
				requestState(25);
				luaArgs = null;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			System.out.println("e:" + e.toString());
		} finally {
			// Any exception is printed, and the engine is unblocked on every call whatever
			// happened.
			if (Engine.isBlocked()) {
				Engine.setBlocked(false);
			}
		}
	}

	/**
	 * True only for a Boolean true; null and every other type count as false.
	 */
	public static boolean isTrue(Object o) {
		return o instanceof Boolean ? ((Boolean) o).booleanValue() : false;
	}

	/**
	 * The message box with yes and no labels added; the pointer sits at x 64 for yes and x 128 for
	 * no.
	 */
	private void drawYesNoDialog(int id) {
		drawDialogFrame(id);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "是", 84, 170, 0, 16777215, 0);
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, "否", 148, 170, 0, 16777215, 0);
		if (choiceYes) {
			GameCanvas.graphics.drawImage(uiSheet1.getImage(38), 64, 170, 0);
		} else {
			GameCanvas.graphics.drawImage(uiSheet1.getImage(38), 128, 170, 0);
		}
	}

	/**
	 * Message box for Lua op 4. Lines are wrapped to 143 pixels and centred on y 150: n lines
	 * start at 150 - 6n, 12 pixels apart, so three lines sit at 132, 144 and 156.
	 */
	private void drawDialogFrame(int id) {
		GameCanvas.graphics.setColor(15840616);
		GameCanvas.graphics.fillRect(41, 109, 161, 82);
		CampScreen.drawFrameWithCorners(uiSheet1.getImage(42),
				uiSheet1.getImage(43), uiSheet1.getImage(44), 41,
				109, 27, 14);
		if (id != lastDialogId) {
			dialogLines = TextBox.wrapText(dialogText.getLine(id), '\n', 143);
		}
		GameCanvas.graphics.setColor(10240553);
		for (int i = 0; i < dialogLines.length; i++) {
			fontRenderer.drawText(GameCanvas.graphics, dialogLines[i], 121,
					150 - dialogLines.length * 6 + 12 * i, Graphics.TOP | Graphics.HCENTER);
		}
		// The close hint is left off when the box is a yes/no.
		if (!isTrue(luaArgs[2])) {
			GameCanvas.graphics.setColor(7829367);
			fontRenderer.drawText(GameCanvas.graphics, "按5键关闭", 120, 170, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Draws the portrait dialog panel for line id. Each line has the form speaker, full-width
	 * colon, text. The speaker is cut off at the first such colon, and the text goes into a new
	 * dialogBox with '|' as its separator. Lines come from bossText in the finale (22) and from
	 * dialogText otherwise.
	 */
	public void showDialog(int id) {
		// Rebuilding is skipped while the same line is shown, so dialogBox keeps its reveal
		// progress from frame to frame.
		if (id != lastSpeakerId || speakerName == null) {
			String line;
			if (state == 22) {
				line = bossText.getLine(id);
			} else
				line = dialogText.getLine(id);
			tempInt = line.indexOf("：");
			speakerName = line.substring(0, tempInt);
			String dialogBody = line.substring(tempInt + 1);
			dialogBox = new TextBox();
			dialogBox.setText(dialogBody);
			dialogBox.setSeparator('|');
			dialogBox.setColors(0, 16711680);
			dialogBox.setArea(160, 60);
			dialogBox.setLineGap(3);
			lastSpeakerId = id;
			dialogReady = false;
		}
		GameCanvas.graphics.drawImage(uiSheet1.getImage(54), 0, 188, 0);
		GameCanvas.graphics.drawImage(uiSheet1.getImage(55), 72, 221, 0);
		GameCanvas.graphics.drawImage(uiSheet1.getImage(56), 152, 203, 0);
		GameCanvas.graphics.setColor(16246944);
		GameCanvas.graphics.fillRect(0, 223, 72, 22);
		GameCanvas.graphics.fillRect(180, 225, 60, 19);
		CampScreen.drawFrameWithCorners(uiSheet1.getImage(32),
				uiSheet1.getImage(34), uiSheet1.getImage(33), 0,
				223, 29, 4);
		CampScreen.drawFrameWithCorners(uiSheet1.getImage(32),
				uiSheet1.getImage(34), uiSheet1.getImage(33),
				180, 225, 23, 3);
		GameCanvas.graphics.setColor(16776184);
		GameCanvas.graphics.fillRect(0, 244, 240, 76);
		GameCanvas.graphics.drawImage(uiSheet1.getImage(57), 2, 246, 0);
		drawPortrait();
		CampScreen.drawFrame(uiSheet1.getImage(42),
				uiSheet1.getImage(43), 0, 244, 43, 10);
		GameCanvas.graphics.setColor(10240553);
		fontRenderer.drawText(GameCanvas.graphics, "5键继续", 189, 229, 0);
		fontRenderer.drawText(GameCanvas.graphics, speakerName, 36, 228, Graphics.TOP | Graphics.HCENTER);
		dialogBox.setPosition(76, 250);
		// Handlers move to the next line only while dialogReady is true; otherwise they pass the
		// key to dialogBox.
		dialogReady = dialogBox.advance(268435455);
	}

	/**
	 * Picks the portrait for speakerName: seven fixed names get 0-6 and one more gets 7, names in
	 * the GameConfig name lists get 8-11, and anyone else 12. Portraits are 72-pixel squares side
	 * by side in uiSheet4 image 5, so index 3 is read from x 216.
	 */
	private void drawPortrait() {
		int portraitIndex;
		if (speakerName == null) {
			portraitIndex = 12;
		} else if (speakerName.equals("曹操")) {
			portraitIndex = 0;
		} else if (speakerName.equals("夏侯惇")) {
			portraitIndex = 1;
		} else if (speakerName.equals("吕布")) {
			portraitIndex = 2;
		} else if (speakerName.equals("刘备")) {
			portraitIndex = 3;
		} else if (speakerName.equals("关羽")) {
			portraitIndex = 4;
		} else if (speakerName.equals("孙权")) {
			portraitIndex = 5;
		} else if (speakerName.equals("于吉")) {
			portraitIndex = 6;
		} else if (speakerName.equals(GameConfig.soldierNames[0])
				|| speakerName.equals(GameConfig.soldierNames[1])
				|| speakerName.equals(GameConfig.soldierNames[2])
				|| speakerName.equals(GameConfig.soldierNames[3])
				|| speakerName.equals(GameConfig.soldierNames[4])
				|| speakerName.equals(GameConfig.soldierNames[5])
				|| speakerName.equals(GameConfig.soldierNames[6])
				|| speakerName.equals(GameConfig.soldierNames[7])
				|| speakerName.equals(GameConfig.soldierNames[8])
				|| speakerName.equals(GameConfig.soldierNames[9])
				|| speakerName.equals(GameConfig.soldierNames[10])
				|| speakerName.equals(GameConfig.soldierNames[11])) {
			portraitIndex = 8;
		} else if (speakerName.equals(GameConfig.officerNames[0])
				|| speakerName.equals(GameConfig.officerNames[1])
				|| speakerName.equals(GameConfig.officerNames[2])
				|| speakerName.equals(GameConfig.officerNames[3])
				|| speakerName.equals(GameConfig.officerNames[4])
				|| speakerName.equals(GameConfig.officerNames[5])
				|| speakerName.equals(GameConfig.officerNames[6])) {
			portraitIndex = 10;
		} else if (speakerName.equals(GameConfig.civilianNames[0])
				|| speakerName.equals(GameConfig.civilianNames[1])
				|| speakerName.equals(GameConfig.civilianNames[2])
				|| speakerName.equals(GameConfig.civilianNames[3])) {
			portraitIndex = 11;
		} else if (speakerName.equals("宝物商人")) {
			portraitIndex = 7;
		} else if (speakerName.equals(GameConfig.messengerNames[0])
				|| speakerName.equals(GameConfig.messengerNames[1])) {
			portraitIndex = 9;
		} else
			portraitIndex = 12;
		GraphicsUtil.drawRegion(uiSheet4.getImage(5), 2, 246, 72 * portraitIndex, 0,
				72, 72, 0);
	}

	/**
	 * Per-frame draw and update. It sets the frame delay, draws or advances the current state,
	 * then draws the overlays that can sit over any state: the first-play script dialog, the
	 * highlight frame, the banner and the message box.
	 */
	public void paint(Graphics g) {
		if (state == 1 && speedUp) {
			GameConfig.frameDelay = 30;
		} else
			GameConfig.frameDelay = 100;
		switch (state) {
		// State 0 picks where a session starts. Endless mode builds the stage with 1000 bonus gold
		// and goes to the pan; a fresh campaign builds stage 1 and shows its intro; otherwise the
		// stage map follows. Each path goes through the loading transition.
		case 0:
			requestState(9);
			if (endlessMode) {
				enterStage();
				bonusGold = 1000;
				nextState = 7;
				break;
			}
			if (maxStage == 1) {
				stage = 1;
				enterStage();
				nextState = 6;
				break;
			}
			nextState = 12;
			break;
		case 1:
		case 2:
		case 3:
		case 14:
		case 15:
		case 16:
		case 18:
		case 21:
		case 24:
		case 25:
		case 26:
			// The field states share this pass: map, placed units, enemies, placement preview and
			// HUD, then the state's own panel.
			mapView.paint(offsetX, offsetY);
			if (units != null) {
				for (int i = 0; i < unitCount; i++) {
					if (units[i] != null && units[i].deployed)
						units[i].update();
				}
			}
			if (enemies != null && enemyCount > 0) {
				for (int i = 0; i < enemyCount; i++) {
					// In the first stage, an enemy past x 250 pauses play for the scrolled
					// sequence (23). tutorialPanDone keeps that from repeating.
					if (maxStage == 1 && !tutorialPanDone && enemies[i].x > 250) {
						waiting = true;
						requestState(23);
					}
					// An enemy at 0 hp is handled here once before removal: kill points, a kill
					// marker, script triggers, gold and experience.
					if (enemies[i].hp <= 0) {
						if (stage == 15 && enemies[i].monsterId == 29 && !endlessMode) {
							dialogReady = true;
							ScriptRunner.running = true;
							waiting = true;
							ScriptRunner.getInstance().startScript("test15_zhaoyunhp0()");
							requestState(5);
						}
						// An escaped enemy gives no points. A boss counts 10 and any other enemy
						// 1, doubled while item 24 is equipped.
						if (!enemies[i].escaped) {
							tempInt = 0;
							tempInt += enemies[i].isBoss ? 10 : 1;
							killCount += tempInt;
							if (itemEquipped[24])
								killCount += tempInt;
							addAnimation(new Point(74, 4), enemies[i].x, enemies[i].y);
						}
						if (maxStage == 3 && stage == 3 && scriptStep < 4 && killCount > 29) {
							scriptStep = 4;
							scriptPending = true;
							waiting = true;
						} else if (maxStage == 2 && (stage == 2 & scriptStep < 31) && waveIndex == 3) {
							scriptStep = 31;
							scriptPending = true;
							waiting = true;
						}
						// Kill points are capped at 100, the cost of the largest skill.
						if (killCount > 100)
							killCount = 100;
						markEnemyDead(i);
						if (!enemies[i].escaped) {
							if (enemies[i].isBoss) {
								GameScreen.playSound("boss_dead");
								// Boss gold is 20 + (stage + 10) * 40 / 100, so stage 5 gives 20 +
								// 6 = 26. Units of type 6 and 7 gain (30 + stage - level) / 5
								// experience, or 0 when their level is higher, so a level 10 unit
								// on stage 5 gains 5.
								gold += 20 + (stage + 10) * 40 / 100;
								for (int j = 0; j < unitCount; j++) {
									if (units[j].unitType == 6 || units[j].unitType == 7) {
										tempInt = 20 + stage + 10 - units[j].info.level > 0
												? 20 + stage + 10 - units[j].info.level
												: 0;
										tempInt /= 5;
										units[j].gainExp(tempInt);
									}
								}
							} else {
								// Other enemies pay 5 plus a rank-based share of (stage + 10):
								// rank 2 on stage 5 gives 5 + 15 * 24 / 100 = 8. Ranks other than
								// 1-3 pay nothing. Types 6 and 7 gain (15 + stage - level) / 5
								// experience.
								if (enemies[i].rank == 2)
									gold += 5 + (stage + 10) * 24 / 100;
								else if (enemies[i].rank == 1)
									gold += 5 + (stage + 10) * 22 / 100;
								else if (enemies[i].rank == 3)
									gold += 5 + (stage + 10) * 20 / 100;
								for (int j = 0; j < unitCount; j++) {
									if (units[j].unitType == 6 || units[j].unitType == 7) {
										tempInt = 5 + stage + 10 - units[j].info.level > 0
												? 5 + stage + 10 - units[j].info.level
												: 0;
										tempInt /= 5;
										units[j].gainExp(tempInt);
									}
								}
							}
						}
					}
				}
				// Removal waits until the scan ends so the indices stay valid; the survivors
				// update afterwards.
				if (deadCount > 0) {
					removeDeadEnemies();
				}
				for (int i = 0; i < enemyCount; i++) {
					enemies[i].update();
				}
			}
			// canPlace is rechecked each frame under the cursor: type 7 units need cell value 1,
			// others need -1, and type 4 also needs -1 in the cell to the right.
			if (placingUnit) {
				if (units[unitCount].unitType == 7) {
					if (mapView.map.cells[cursorRow * mapView.map.columns + cursorCol] == 1)
						units[unitCount].canPlace = true;
					else
						units[unitCount].canPlace = false;
				} else {
					if (mapView.map.cells[cursorRow * mapView.map.columns + cursorCol] == -1)
						units[unitCount].canPlace = true;
					else
						units[unitCount].canPlace = false;
					if (units[unitCount].unitType == 4
							&& mapView.map.cells[cursorRow * mapView.map.columns + cursorCol + 1] != -1)
						units[unitCount].canPlace = false;
				}
				units[unitCount].setPosition(
						cursorCol * mapView.map.tileWidth + mapView.map.tileWidth / 2,
						cursorRow * mapView.map.tileHeight + mapView.map.tileHeight - 1);
				units[unitCount].updatePlacement();
				selectedUnit = unitCount;
				units[unitCount].currentAnim = units[unitCount].idleAnim;
				units[unitCount].currentAnim.originX = units[unitCount].currentAnim.x;
			}
			// The shake offset applies to this frame's map only.
			offsetX = 0;
			offsetY = 0;
			drawBattleHud();
			if (!waiting) {
				if (unitPlacedFlag)
					unitPlacedFlag = false;
				else
					unitPlaced = false;
			}
			if (state == 14) {
				menuState.drawStageResult();
			} else if (state == 15) {
				menuState.drawRetryMenu();
			} else if (state == 2) {
				menuState.drawRecruitPanel();
			} else if (state == 3) {
				menuState.drawOptionList();
			} else if (state == 16) {
				playJadeSkill();
			} else if (state == 18) {
				openUnitMenu();
			} else if (state == 21) {
				menuState.drawTroopInfo();
			} else if (state == 24) {
				menuState.drawBoostResult();
			} else if (state == 26) {
				menuState.drawPromotion();
			} else if (state == 25) {
				menuState.drawStoryPage();
			}
			break;
		case 4:
			menuState.drawBuyScreen();
			break;
		case 5:
			updateLua();
			break;
		case 6:
			menuState.drawStageIntro();
			break;
		case 7:
			updateScrolling();
			break;
		case 8:
			menuState.drawMainMenu();
			break;
		case 9:
			paintTransition(nextState);
			break;
		case 10:
			menuState.drawHeroList();
			break;
		case 11:
			menuState.drawGeneralInfo();
			break;
		case 12:
			menuState.drawStageMap();
			break;
		case 17:
			menuState.drawEquipScreen();
			break;
		case 20:
			updateIntroScroll();
			break;
		case 22:
			menuState.drawFinale();
			break;
		case 23:
			updateTutorialScroll();
			break;
		default:
			break;
		}
		// During the first play of stages 1-3 the script dialog overlays every state, and
		// scriptStep 0 on stage 1 starts it as soon as battle begins.
		if (maxStage < 4 && stage == maxStage && !endlessMode) {
			if (scriptStep == 0 && maxStage == 1 && state == 1)
				scriptPending = true;
			if (scriptPending) {
				showDialog(scriptStep);
			}
		}
		if (highlightOn && highlightRect != null) {
			GameCanvas.graphics.setColor(16711680);
			GameCanvas.graphics.drawRect(highlightRect.srcX, highlightRect.srcY,
					highlightRect.width, highlightRect.height);
			GameCanvas.graphics.setColor(16777215);
			// The white frame pulses around the red one: at blink 0 it is 90 pixels larger each
			// way, and at blink 3 it is the same size. Directions 0-3 each keep a different corner
			// fixed; direction 4 grows evenly on all sides.
			switch (highlightDir) {
			case 0:
				GameCanvas.graphics.drawRect(
						highlightRect.srcX, highlightRect.srcY,
						highlightRect.width + 30 * (3 - highlightBlink),
						highlightRect.height + 30 * (3 - highlightBlink));
				break;
			case 1:
				GameCanvas.graphics.drawRect(
						highlightRect.srcX - 30 * (3 - highlightBlink),
						highlightRect.srcY,
						highlightRect.width + 30 * (3 - highlightBlink),
						highlightRect.height + 30 * (3 - highlightBlink));
				break;
			case 2:
				GameCanvas.graphics.drawRect(
						highlightRect.srcX,
						highlightRect.srcY - 30 * (3 - highlightBlink),
						highlightRect.width + 30 * (3 - highlightBlink),
						highlightRect.height + 30 * (3 - highlightBlink));
				break;
			case 3:
				GameCanvas.graphics.drawRect(
						highlightRect.srcX - 30 * (3 - highlightBlink),
						highlightRect.srcY - 30 * (3 - highlightBlink),
						highlightRect.width + 30 * (3 - highlightBlink),
						highlightRect.height + 30 * (3 - highlightBlink));
				break;
			case 4:
				GameCanvas.graphics.drawRect(
						highlightRect.srcX - 15 * (3 - highlightBlink),
						highlightRect.srcY - 15 * (3 - highlightBlink),
						highlightRect.width + 30 * (3 - highlightBlink),
						highlightRect.height + 30 * (3 - highlightBlink));
				break;
			default:
				break;
			}
			highlightBlink++;
			highlightBlink &= 3;
		}
		if (speechOn && speechText != null) {
			GraphicsUtil.fillAlphaRect(0, bannerY, 240, 16, 0, 60);
			// The banner text shows on 4 of every 8 frames.
			if (dialogBlink < 4) {
				speechText.draw(120, bannerY + 2, null, 0, Graphics.TOP | Graphics.HCENTER);
			}
			dialogBlink++;
			dialogBlink &= 7;
		}
		if (messageOpen && messageLines != null) {
			GameCanvas.graphics.setColor(15840616);
			GameCanvas.graphics.fillRect(41, 109, 161, 82);
			CampScreen.drawFrameWithCorners(
					uiSheet1.getImage(42), uiSheet1.getImage(43), uiSheet1.getImage(44), 41,
					109, 27, 14);
			GameCanvas.graphics.setColor(10240553);
			for (int i = 0; i < messageLines.length; i++) {
				fontRenderer.drawText(GameCanvas.graphics, messageLines[i], 121,
						150 - messageLines.length * 6 + 12 * i, Graphics.TOP | Graphics.HCENTER);
			}
			// The save message closes itself after 11 frames and starts the transition.
			if (messageLines[0].equals("游戏已记录")) {
				messageTimer++;
				if (messageTimer > 10) {
					messageTimer = 0;
					requestState(9);
					messageOpen = false;
				}
			}
			if (choiceOpen) {
				GraphicsUtil.drawBorderedString(GameCanvas.graphics, "是", 84, 170, 0, 16777215, 0);
				GraphicsUtil.drawBorderedString(GameCanvas.graphics, "否", 148, 170, 0, 16777215, 0);
				if (choiceYes) {
					GameCanvas.graphics.drawImage(uiSheet1.getImage(38), 64, 170, 0);
				} else {
					GameCanvas.graphics.drawImage(uiSheet1.getImage(38), 128, 170, 0);
				}
				GameCanvas.graphics.setColor(15840616);
				GameCanvas.graphics.fillRect(0, 272, 240, 48);
				GameCanvas.graphics.setColor(16777215);
				GameCanvas.graphics.drawString("左右方向键选择", 120, 274, Graphics.TOP | Graphics.HCENTER);
				GameCanvas.graphics.drawString("5键确定", 120, 298, Graphics.TOP | Graphics.HCENTER);
			} else {
				GameCanvas.graphics.setColor(7829367);
				fontRenderer.drawText(GameCanvas.graphics, "按5键关闭", 120, 170, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * y goes into bannerY and kind into bannerKind. handleKey switches on bannerKind to decide which
	 * keys close the banner.
	 */
	public void showBanner(String text, int y, int kind) {
		speechText = new TextBox();
		speechText.setText(text);
		// The banner is one 240 by 16 strip, drawn over a dark band at bannerY.
		speechText.setClipSize(240, 16);
		speechText.setSeparator('|');
		speechText.setColors(16777215, 16711680);
		speechText.wrap(240, '\n');
		bannerY = y;
		bannerKind = kind;
		speechOn = true;
	}

	/**
	 * Starts the pulse at its largest size.
	 */
	public void highlightRect(int x, int y, int width, int height, int dir) {
		highlightRect = new Frame(x, y, width, height);
		highlightDir = dir;
		highlightOn = true;
		highlightBlink = 0;
	}

	/**
	 * Draws the camp popup when targetUnit is 100; for a unit, it first selects the unit so its
	 * range shows, then draws the unit popup.
	 */
	public void openUnitMenu() {
		if (targetUnit == 100) {
			drawUnitMenu(3);
		} else {
			selectedUnit = targetUnit;
			drawUnitMenu(2);
		}
	}

	/**
	 * Draws a wave banner from 32 by 24 cells of uiSheet1 image 85: a prefix cell (source x 0),
	 * one to three digits (source x 64 + 32d), then a suffix cell (source x 32). Wave 15 draws
	 * prefix, 1, 5 and suffix at x, x + 32, x + 64 and x + 96. Outside endless mode a wave/total
	 * count is centred below.
	 */
	public void drawWaveNumber(int number, int x, int y) {
		displayNumber = number;
		tempInt = 0;
		GraphicsUtil.drawRegion(uiSheet1.getImage(85), x + tempInt, y, 0, 0, 32, 24, 0);
		tempInt += 32;
		if (displayNumber > 99) {
			GraphicsUtil.drawRegion(uiSheet1.getImage(85), x + tempInt, y, 64 + number / 100 * 32, 0, 32, 24, 0);
			tempInt += 32;
			number %= 100;
		}
		if (displayNumber > 9) {
			GraphicsUtil.drawRegion(uiSheet1.getImage(85), x + tempInt, y, 64 + number / 10 * 32, 0, 32, 24, 0);
			tempInt += 32;
			number %= 10;
		}
		GraphicsUtil.drawRegion(uiSheet1.getImage(85), x + tempInt, y, 64 + number * 32, 0, 32, 24, 0);
		tempInt += 32;
		GraphicsUtil.drawRegion(uiSheet1.getImage(85), x + tempInt, y, 32, 0, 32, 24, 0);
		tempInt += 32;
		if (!endlessMode) {
			GraphicsUtil.drawBorderedString(GameCanvas.graphics,
					displayNumber + "/" + BattleTables.waveMonsters.length,
					x + tempInt / 2, y + 35, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
		}
	}

	/**
	 * Draws text with an outline and three horizontal colour bands; clips limit each redraw to
	 * rows y+3 to y+5, y+6 to y+8 and y+9 to y+11. Afterwards the clip is reset to the full 240 by
	 * 320 screen.
	 */
	public static void drawGradientString(String text, int x, int y, int outline, int top, int middle,
			int bottom, int anchor) {
		GraphicsUtil.drawBorderedString(GameCanvas.graphics, text, x, y, anchor, outline, 0);
		GameCanvas.graphics.setClip(0, y + 3, 240, 3);
		GameCanvas.graphics.setColor(top);
		fontRenderer.drawText(GameCanvas.graphics, text, x, y, anchor);
		GameCanvas.graphics.setClip(0, y + 6, 240, 3);
		GameCanvas.graphics.setColor(middle);
		fontRenderer.drawText(GameCanvas.graphics, text, x, y, anchor);
		GameCanvas.graphics.setClip(0, y + 9, 240, 3);
		GameCanvas.graphics.setColor(bottom);
		fontRenderer.drawText(GameCanvas.graphics, text, x, y, anchor);
		GameCanvas.graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Screen effect for a spent skill (state 16). Each kind fades in, plays its animation at two
	 * ticks per frame, fades out and returns to battle. Kinds 0-2 put skills 0, 1, 3 and 4 on
	 * cooldown; skill 2, tied to speedUp, is left alone.
	 */
	public void playJadeSkill() {
		// Kind 0 lasts 57 frames: a 10-frame fade in, 18 animation frames from group 166 over 36
		// ticks, then a white fade out. At the end every enemy is stunned and jadeEffectTimer
		// restarts at 199.
		if (jadeSkillKind == 0) {
			if (levelEndTimer < 10) {
				fadeScreen(0, levelEndTimer >> 1, 10);
			} else if (levelEndTimer < 46) {
				GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 0, 50);
				EffectImageCache.loader.selectGroup(166 + (levelEndTimer - 10 >> 1));
				EffectImageCache.loader.drawCurrent(0, 0, 0);
				if (levelEndTimer - 10 >> 1 == 3 || levelEndTimer - 10 >> 1 == 5) {
					offsetX = -2;
					offsetY = 2;
				}
			} else {
				fadeScreen(16777215, 10 - (levelEndTimer - 46), 10);
			}
			levelEndTimer++;
			if (levelEndTimer > 56) {
				levelEndTimer = 0;
				// 199 shows as a countdown from 20 in drawBattleHud (199 / 10 + 1).
				jadeEffectTimer = 199;
				for (int i = 0; i < 5; i++) {
					if (i != 2) {
						skillReady[i] = false;
						skillCooling[i] = true;
						skillFlash[i] = false;
					}
				}
				if (enemies != null && enemyCount > 0) {
					for (int i = 0; i < enemyCount; i++) {
						enemies[i].stunned = true;
					}
				}
				requestState(1);
				waiting = false;
				// In the stage 3 tutorial, this use of the skill is the step the script waits for.
				if (maxStage == 3 && stage == 3 && scriptStep == 12) {
					waiting = true;
					scriptPending = true;
				}
			}
		} else if (jadeSkillKind == 1) {
			// Kind 1 flashes white on animation frame 11 and ends by empowering every placed unit.
			if (levelEndTimer < 10) {
				fadeScreen(0, levelEndTimer >> 1, 10);
			} else if (levelEndTimer < 48) {
				GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 0, 50);
				EffectImageCache.loader.selectGroup(147 + (levelEndTimer - 10 >> 1));
				EffectImageCache.loader.drawCurrent(0, 0, 0);
				if (levelEndTimer - 10 >> 1 == 11) {
					GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 16777215, 100);
				} else if (levelEndTimer - 10 >> 1 == 3 || levelEndTimer - 10 >> 1 == 5) {
					offsetX = -2;
					offsetY = 2;
				}
			} else {
				fadeScreen(0, 5 - (levelEndTimer - 48 >> 1), 10);
			}
			levelEndTimer++;
			if (levelEndTimer > 58) {
				levelEndTimer = 0;
				jadeEffectTimer = 199;
				for (int i = 0; i < 5; i++) {
					if (i != 2) {
						skillReady[i] = false;
						skillCooling[i] = true;
						skillFlash[i] = false;
					}
				}
				for (int i = 0; i < unitCount; i++) {
					units[i].empowered = true;
				}
				requestState(1);
				waiting = false;
			}
		} else if (jadeSkillKind == 2) {
			// Kind 2 sets every enemy burning for 99 ticks, and its countdown starts at 99, which
			// the HUD shows as 10.
			if (levelEndTimer < 10) {
				fadeScreen(0, levelEndTimer >> 1, 10);
			} else if (levelEndTimer < 52) {
				GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 0, 50);
				EffectImageCache.loader.selectGroup(184 + (levelEndTimer - 10 >> 1));
				EffectImageCache.loader.drawCurrent(0, 0, 0);
				if (levelEndTimer - 10 >> 1 == 17) {
					GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 16777215, 100);
				} else if (levelEndTimer - 10 >> 1 == 3 || levelEndTimer - 10 >> 1 == 5
						|| levelEndTimer - 10 >> 1 == 15 || levelEndTimer - 10 >> 1 == 18) {
					offsetX = -2;
					offsetY = 2;
				}
			} else {
				fadeScreen(0, 5 - (levelEndTimer - 52 >> 1), 10);
			}
			levelEndTimer++;
			if (levelEndTimer > 62) {
				levelEndTimer = 0;
				jadeEffectTimer = 99;
				for (int i = 0; i < 5; i++) {
					if (i != 2) {
						skillReady[i] = false;
						skillCooling[i] = true;
						skillFlash[i] = false;
					}
				}
				if (enemies != null && enemyCount > 0) {
					for (int i = 0; i < enemyCount; i++) {
						enemies[i].burning = true;
						enemies[i].burnTimer = 99;
					}
				}
				requestState(1);
				waiting = false;
			}
		} else if (jadeSkillKind == 3) {
			// Kind 3 tints three frames red and ends by taking half of each enemy's maxHp off its
			// hp; skill flags and jadeEffectTimer stay as they are.
			if (levelEndTimer < 10) {
				fadeScreen(0, levelEndTimer >> 1, 10);
			} else if (levelEndTimer < 54) {
				if (levelEndTimer - 10 >> 1 != 12 && levelEndTimer - 10 >> 1 != 14
						&& levelEndTimer - 10 >> 1 != 16) {
					GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 0, 50);
				} else {
					GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 16711680, 50);
				}
				EffectImageCache.loader.selectGroup(204 + (levelEndTimer - 10 >> 1));
				EffectImageCache.loader.drawCurrent(0, 0, 0);
				if (levelEndTimer - 10 >> 1 == 5 || levelEndTimer - 10 >> 1 == 7) {
					offsetX = -2;
					offsetY = 2;
				}
			} else {
				fadeScreen(0, 5 - (levelEndTimer - 54 >> 1), 10);
			}
			levelEndTimer++;
			if (levelEndTimer > 64) {
				levelEndTimer = 0;
				if (enemies != null && enemyCount > 0) {
					for (int i = 0; i < enemyCount; i++) {
						enemies[i].hp -= enemies[i].maxHp >> 1;
					}
				}
				requestState(1);
				waiting = false;
			}
		}
	}

	/**
	 * Fills the screen with color at (100 / steps) * step percent; with 10 steps, step 4 gives 40.
	 * The division comes first, so 3 steps give 33, 66 and 99.
	 */
	public void fadeScreen(int color, int step, int steps) {
		GraphicsUtil.fillAlphaRect(0, 0, 240, 320, color, 100 / steps * step);
	}

	/**
	 * Opens the message box. The text is wrapped to 143 pixels to fit the 161-pixel frame that
	 * paint draws.
	 */
	public void showMessage(String text) {
		messageLines = TextBox.wrapText(text, '\n', 143);
		messageOpen = true;
	}

	/**
	 * Opens a yes/no box with yes preselected; handleKey acts on kind when it is answered.
	 */
	public void showChoice(String text, int kind) {
		showMessage(text);
		choiceOpen = true;
		choiceYes = true;
		choiceKind = kind;
	}

	/**
	 * Draws the camp in one of three conditions. At full durability it draws the plain image; when
	 * damaged, the image between two alternating smoke layers; at 0, the destruction run, which
	 * pauses play and ends in game over. It also plays the upgrade and repair animations and
	 * applies their effects.
	 */
	public void drawCamp() {
		// The base image depends on campLevel: uiSheet2 images 41, 40 and 39 for 1, 2 and 3.
		// getImage leaves its result in uiSheet2.sheet, which is what the draws below use.
		if (curEnergy == maxEnergy) {
			switch (campLevel) {
			case 1:
				uiSheet2.getImage(41);
				// Effect variant 4 brightens the camp on frames x + 6 and x + 8 of an upgrade or
				// repair run and while flashOn is set; variant 5 shows a hit.
				if (levelUpAnim != null && levelUpAnim.originX == levelUpAnim.x + 6
						|| repairAnim != null && repairAnim.originX == repairAnim.x + 6) {
					uiSheet2.getEffectImage(41, (byte) 4);
				}
				if (levelUpAnim != null && levelUpAnim.originX == levelUpAnim.x + 8
						|| repairAnim != null && repairAnim.originX == repairAnim.x + 8 || flashOn) {
					uiSheet2.getEffectImage(41, (byte) 4);
				}
				if (flashHit) {
					uiSheet2.getEffectImage(41, (byte) 5);
				}
				break;
			case 2:
				uiSheet2.getImage(40);
				if (levelUpAnim != null && levelUpAnim.originX == levelUpAnim.x + 6
						|| repairAnim != null && repairAnim.originX == repairAnim.x + 6) {
					uiSheet2.getEffectImage(40, (byte) 4);
				}
				if (levelUpAnim != null && levelUpAnim.originX == levelUpAnim.x + 8
						|| repairAnim != null && repairAnim.originX == repairAnim.x + 8 || flashOn) {
					uiSheet2.getEffectImage(40, (byte) 4);
				}
				if (flashHit) {
					uiSheet2.getEffectImage(40, (byte) 5);
				}
				break;
			case 3:
				uiSheet2.getImage(39);
				if (levelUpAnim != null && levelUpAnim.originX == levelUpAnim.x + 6
						|| repairAnim != null && repairAnim.originX == repairAnim.x + 6) {
					uiSheet2.getEffectImage(39, (byte) 4);
				}
				if (levelUpAnim != null && levelUpAnim.originX == levelUpAnim.x + 8
						|| repairAnim != null && repairAnim.originX == repairAnim.x + 8 || flashOn) {
					uiSheet2.getEffectImage(39, (byte) 4);
				}
				if (flashHit) {
					uiSheet2.getEffectImage(39, (byte) 5);
				}
				break;
			default:
				break;
			}
			// The image is drawn twice, at mapX and at mapX + 32 with mode 2, to form the camp.
			GameCanvas.graphics.drawImage(uiSheet2.sheet, mapView.screenX(mapX), mapView.screenY(mapY), 0);
			GameCanvas.drawImage(uiSheet2.sheet, mapView.screenX(mapX + 32), mapView.screenY(mapY), 2);
		} else if (curEnergy > 0) {
			animIndex &= 1;
			EffectImageCache.loader.selectGroup(22 + animIndex);
			EffectImageCache.loader.drawCurrent(32 + MapRenderer.screenX(mapX)
					- (EffectImageCache.loader.getCurrentWidth() - EffectImageCache.loader.getCurrentOriginX()),
					59 + MapRenderer.screenY(mapY) - EffectImageCache.loader.getCurrentOriginY(), 0);
			switch (campLevel) {
			case 1:
				uiSheet2.getImage(41);
				if (levelUpAnim != null && levelUpAnim.originX == levelUpAnim.x + 6
						|| repairAnim != null && repairAnim.originX == repairAnim.x + 6) {
					uiSheet2.getEffectImage(41, (byte) 4);
				}
				if (levelUpAnim != null && levelUpAnim.originX == levelUpAnim.x + 8
						|| repairAnim != null && repairAnim.originX == repairAnim.x + 8 || flashOn) {
					uiSheet2.getEffectImage(41, (byte) 4);
				}
				if (flashHit) {
					uiSheet2.getEffectImage(41, (byte) 5);
				}
				break;
			case 2:
				uiSheet2.getImage(40);
				if (levelUpAnim != null && levelUpAnim.originX == levelUpAnim.x + 6
						|| repairAnim != null && repairAnim.originX == repairAnim.x + 6) {
					uiSheet2.getEffectImage(40, (byte) 4);
				}
				if (levelUpAnim != null && levelUpAnim.originX == levelUpAnim.x + 8
						|| repairAnim != null && repairAnim.originX == repairAnim.x + 8 || flashOn) {
					uiSheet2.getEffectImage(40, (byte) 4);
				}
				if (flashHit) {
					uiSheet2.getEffectImage(40, (byte) 5);
				}
				break;
			case 3:
				uiSheet2.getImage(39);
				if (levelUpAnim != null && levelUpAnim.originX == levelUpAnim.x + 6
						|| repairAnim != null && repairAnim.originX == repairAnim.x + 6) {
					uiSheet2.getEffectImage(39, (byte) 4);
				}
				if (levelUpAnim != null && levelUpAnim.originX == levelUpAnim.x + 8
						|| repairAnim != null && repairAnim.originX == repairAnim.x + 8 || flashOn) {
					uiSheet2.getEffectImage(39, (byte) 4);
				}
				if (flashHit) {
					uiSheet2.getEffectImage(39, (byte) 5);
				}
				break;
			default:
				break;
			}
			GameCanvas.graphics.drawImage(uiSheet2.sheet, mapView.screenX(mapX), mapView.screenY(mapY), 0);
			GameCanvas.drawImage(uiSheet2.sheet, mapView.screenX(mapX + 32), mapView.screenY(mapY), 2);
			EffectImageCache.loader.selectGroup(24 + animIndex);
			EffectImageCache.loader.drawCurrent(32 + MapRenderer.screenX(mapX)
					- (EffectImageCache.loader.getCurrentWidth() - EffectImageCache.loader.getCurrentOriginX()),
					59 + MapRenderer.screenY(mapY) - EffectImageCache.loader.getCurrentOriginY(), 0);
			animIndex++;
		} else if (state != 15) {
			waiting = true;
			EffectImageCache.loader.selectGroup(introAnim.originX);
			EffectImageCache.loader.drawCurrent(32 + MapRenderer.screenX(mapX)
					- (EffectImageCache.loader.getCurrentWidth() - EffectImageCache.loader.getCurrentOriginX()),
					59 + MapRenderer.screenY(mapY) - EffectImageCache.loader.getCurrentOriginY(), 0);
			introAnim.originX++;
			if (introAnim.originX > introAnim.x + introAnim.y - 1) {
				introAnim.originX = introAnim.x;
				requestState(15);
			}
		}
		if (curEnergy > 0) {
			// While the cursor is on the camp cell, a marker bobs 3 pixels above the camp, high
			// for 3 of every 8 frames.
			if (mapView.map.cells[cursorRow * mapView.map.columns + cursorCol] == 2) {
				if (heroBlink < 3) {
					GameCanvas.drawImage(uiSheet1.getImage(21), MapRenderer.screenX(mapX + 24),
							MapRenderer.screenY(mapY - 20), 7);
				} else {
					GameCanvas.drawImage(uiSheet1.getImage(21), MapRenderer.screenX(mapX + 24),
							MapRenderer.screenY(mapY - 17), 7);
				}
				heroBlink++;
				heroBlink &= 7;
			}
			if (levelUpFx) {
				if (levelUpAnim.originX > levelUpAnim.x + levelUpAnim.y - 1) {
					levelUpAnim.originX = levelUpAnim.x;
				}
				EffectImageCache.loader.selectGroup(levelUpAnim.originX);
				EffectImageCache.loader.drawCurrent(MapRenderer.screenX(mapX + 32)
						- (EffectImageCache.loader.getCurrentWidth() - EffectImageCache.loader.getCurrentOriginX()),
						MapRenderer.screenY(mapY + 59) - EffectImageCache.loader.getCurrentOriginY(),
						levelUpAnim.z);
				levelUpAnim.originX++;
				// This frame is where the upgrade takes effect: campLevel rises and curEnergy
				// refills to the new cap.
				if (levelUpAnim.originX == levelUpAnim.x + 6) {
					campLevel++;
					switch (campLevel) {
					case 1:
						maxEnergy = 50;
						break;
					case 2:
						maxEnergy = 80;
						break;
					case 3:
						maxEnergy = 120;
						break;
					default:
						break;
					}
					curEnergy = maxEnergy;
				}
				if (levelUpAnim.originX > levelUpAnim.x + levelUpAnim.y - 1) {
					levelUpFx = false;
				}
			}
			if (repairFx) {
				if (repairAnim.originX > repairAnim.x + repairAnim.y - 1) {
					repairAnim.originX = repairAnim.x;
				}
				EffectImageCache.loader.selectGroup(repairAnim.originX);
				EffectImageCache.loader.drawCurrent(MapRenderer.screenX(mapX + 32)
						- (EffectImageCache.loader.getCurrentWidth() - EffectImageCache.loader.getCurrentOriginX()),
						MapRenderer.screenY(mapY + 59) - EffectImageCache.loader.getCurrentOriginY(),
						repairAnim.z);
				repairAnim.originX++;
				if (repairAnim.originX == repairAnim.x + 6) {
					curEnergy = maxEnergy;
				}
				if (repairAnim.originX > repairAnim.x + repairAnim.y - 1) {
					repairFx = false;
				}
			}
		}
	}

	/**
	 * Draws the popup box: kind 3 is the three-entry camp menu and kind 2 the two-entry unit menu.
	 * One corner image is drawn in four modes for the four corners, and the pointer moves 27
	 * pixels per entry.
	 */
	public void drawUnitMenu(int kind) {
		if (kind == 3) {
			GameCanvas.graphics.setColor(15840616);
			GameCanvas.graphics.fillRect(98, 119, 43, 82);
			GameCanvas.graphics.setColor(16238642);
			GameCanvas.graphics.drawRect(99, 120, 41, 80);
			GameCanvas.graphics.drawLine(99, 147, 140, 147);
			GameCanvas.graphics.drawLine(99, 173, 140, 173);
			GameCanvas.graphics.setColor(11094793);
			GameCanvas.graphics.drawRect(98, 119, 43, 82);
			GameCanvas.graphics.drawLine(98, 146, 141, 146);
			GameCanvas.graphics.drawLine(98, 174, 141, 174);
			GameCanvas.graphics.drawImage(uiSheet1.getImage(42), 98, 119, 0);
			GameCanvas.drawImage(uiSheet1.sheet, 98, 202 - uiSheet1.sheet.getHeight(), 1);
			GameCanvas.drawImage(uiSheet1.sheet, 142 - uiSheet1.sheet.getWidth(), 119, 2);
			GameCanvas.drawImage(uiSheet1.sheet, 142 - uiSheet1.sheet.getWidth(),
					202 - uiSheet1.sheet.getHeight(), 3);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "升级", 120, 126, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "修复", 120, 153, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "兑换", 120, 181, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
			GameCanvas.graphics.drawImage(uiSheet2.getImage(14), 106, 132 + 27 * menuState.selectedIndex, Graphics.TOP | Graphics.RIGHT);
		} else if (kind == 2) {
			GameCanvas.graphics.setColor(15840616);
			GameCanvas.graphics.fillRect(98, 132, 43, 56);
			GameCanvas.graphics.setColor(16238642);
			GameCanvas.graphics.drawRect(99, 133, 41, 54);
			GameCanvas.graphics.drawLine(99, 160, 140, 160);
			GameCanvas.graphics.setColor(11094793);
			GameCanvas.graphics.drawRect(98, 132, 43, 56);
			GameCanvas.graphics.drawLine(98, 159, 141, 159);
			GameCanvas.graphics.drawImage(uiSheet1.getImage(42), 98, 132, 0);
			GameCanvas.drawImage(uiSheet1.sheet, 98, 189 - uiSheet1.sheet.getHeight(), 1);
			GameCanvas.drawImage(uiSheet1.sheet, 142 - uiSheet1.sheet.getWidth(), 132, 2);
			GameCanvas.drawImage(uiSheet1.sheet, 142 - uiSheet1.sheet.getWidth(),
					189 - uiSheet1.sheet.getHeight(), 3);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "激励", 120, 139, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "信息", 120, 166, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
			GameCanvas.graphics.drawImage(uiSheet2.getImage(14), 106, 145 + 27 * menuState.selectedIndex, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * Draws the battle HUD and runs the wave engine. After the backgrounds and floating effects it
	 * shows the name of the unit under the cursor and the start prompt. While waves run it ends
	 * waves, places the wave banner and the spawn preview, and spawns enemies. Last come the
	 * frame, kill bar, skill icons, gold, camp durability and countdown.
	 */
	private void drawBattleHud() {
		if (useLeftBg) {
			leftBg.paint(GameCanvas.graphics, 0, 0);
		} else if (useRightBg) {
			rightBg.paint(GameCanvas.graphics, 0, 0);
		}
		doneAnims = 0;
		// Each marker rises 5 pixels per frame. All markers are pushed with the same Point frame
		// range, so they finish in the order added and everything up to the last finished index is
		// dropped together.
		if (animCount > 0) {
			for (int i = 0; i < animCount; i++) {
				GameCanvas.graphics.drawImage(uiSheet2.getImage(animations[i].originX),
						MapRenderer.screenX(animX[i]),
						MapRenderer.screenY(animY[i]) - (animations[i].originX - animations[i].x) * 5 - 15, Graphics.TOP | Graphics.HCENTER);
				animations[i].originX++;
				if (animations[i].originX > animations[i].x + animations[i].y - 1) {
					doneAnims = i + 1;
				}
			}
			if (doneAnims > 0) {
				removeAnimations(doneAnims);
			}
		}
		doneBanners = 0;
		if (bannerCount > 0) {
			for (int i = 0; i < bannerCount; i++) {
				banners[i].drawStep();
				if (banners[i].count > 9) {
					doneBanners = i + 1;
				}
			}
			if (doneBanners > 0) {
				removeEffects(doneBanners);
			}
		}
		if (mapView.map.cells[cursorRow * mapView.map.columns + cursorCol] > 8) {
			int found = 0;
			for (int i = 0; i < unitCount; i++) {
				if (units[i].x == cursorCol * mapView.map.tileWidth + mapView.map.tileWidth / 2
						&& units[i].y == cursorRow * mapView.map.tileHeight + mapView.map.tileHeight - 1) {
					found = i;
					break;
				}
			}
			if (found >= unitCount
					|| found < unitCount
							&& (units[found].x != cursorCol * mapView.map.tileWidth + mapView.map.tileWidth / 2
									|| units[found].y != cursorRow * mapView.map.tileHeight
											+ mapView.map.tileHeight - 1)) {
				for (int i = 0; i < unitCount; i++) {
					if (units[i].x + mapView.map.tileWidth == cursorCol * mapView.map.tileWidth
							+ mapView.map.tileWidth / 2
							&& units[i].y == cursorRow * mapView.map.tileHeight + mapView.map.tileHeight - 1) {
						found = i;
						break;
					}
				}
			}
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, units[found].info.name, 2, 72, 0, 16777215, 0);
		}
		if (flashHit) {
			GraphicsUtil.fillAlphaRect(0, 0, 240, 320, 16711680, 40);
			flashHit = false;
		}
		// Before the first wave starts, the '*' prompt blinks once every recruited hero has been
		// deployed.
		if (!wavesStarted && waveIndex == 0 && spawnCursor == 0) {
			allHeroesOut = true;
			for (int i = 0; i < 35; i++) {
				if (heroRecruited[i] && !heroes[i].deployed) {
					allHeroesOut = false;
					break;
				}
			}
			if (allHeroesOut) {
				if (startBlink < 4) {
					GraphicsUtil.drawBorderedString(GameCanvas.graphics, "*键开始游戏", 120, 240, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
				}
				startBlink++;
				startBlink &= 7;
			}
		}
		GameCanvas.graphics.drawImage(uiSheet2.getImage(4), 0, 0, 0);
		GameCanvas.drawImage(uiSheet2.sheet, 120, 0, 2);
		tempInt = 0;
		if (wavesStarted) {
			GameCanvas.graphics.setColor(0);
			// A wave is over when all its spawns are out and no enemy is left. Units play their
			// victory pose, the jingle plays when winTimer is 1, and after 50 counted frames the
			// next wave is set up or the stage ends.
			if (spawnCursor == BattleTables.waveMonsters[waveIndex].length && enemyCount == 0) {
				for (int i = 0; i < unitCount; i++) {
					if (units[i].currentAnim == units[i].idleAnim && units[i].victoryAnim != null) {
						units[i].currentAnim = units[i].victoryAnim;
					}
				}
				if (winTimer == 1) {
					GameScreen.playJingle("win");
				}
				if (!waiting) {
					winTimer++;
				}
				if (winTimer >= 50) {
					playStageMusic();
					for (int i = 0; i < unitCount; i++) {
						units[i].currentAnim = units[i].idleAnim;
					}
					// Moving to the next wave may switch the spawn point: stages 14, 19 and 25
					// alternate by wave for the first six waves, stages 27 and 30 for the first
					// two, and endless mode for its first 30; odd waves use the alt point.
					if (waveIndex < BattleTables.waveMonsters.length - 1) {
						waveIndex++;
						if (maxStage == 2 && stage == 2 && waveIndex == 4) {
							dialogReady = true;
							ScriptRunner.running = true;
							waiting = true;
							ScriptRunner.getInstance().startScript("test2_4()");
							requestState(5);
						}
						if (!endlessMode) {
							if (stage != 14 && stage != 19 && stage != 25) {
								if ((stage == 27 || stage == 30) && waveIndex < 2) {
									if ((waveIndex & 1) > 0) {
										startCol = altCol;
										startRow = altRow;
										spawnLayer = altLayer;
									} else {
										startCol = baseCol;
										startRow = baseRow;
										spawnLayer = baseLayer;
									}
								}
							} else if (waveIndex < 6) {
								if ((waveIndex & 1) > 0) {
									startCol = altCol;
									startRow = altRow;
									spawnLayer = altLayer;
								} else {
									startCol = baseCol;
									startRow = baseRow;
									spawnLayer = baseLayer;
								}
							}
						} else {
							// Each endless wave raises bonusGold by a twentieth, so 1000 becomes
							// 1050.
							endlessWave++;
							bonusGold += bonusGold / 20;
							if (endlessWave < 30) {
								if ((endlessWave & 1) > 0) {
									startCol = altCol;
									startRow = altRow;
									spawnLayer = altLayer;
								} else {
									startCol = baseCol;
									startRow = baseRow;
									spawnLayer = baseLayer;
								}
							}
						}
						spawnCursor = 0;
						waveTimer = 0;
					} else if (endlessMode) {
						nextStage();
					} else if (stage == maxStage) {
						dialogReady = true;
						ScriptRunner.running = true;
						ScriptRunner.getInstance().startScript("test" + stage + "_over()");
						requestState(5);
						wavesStarted = false;
					} else {
						requestState(14);
					}
					winTimer = 0;
				}
			}
			// The wave banner slides in over ticks 26-28, holds until 39 and slides out over
			// 40-42. With one digit tempInt is 72 and the centred x is 84, so tick 26 puts it at
			// 84 + 156 * 3 / 3 = 240, just off screen, and tick 28 at 136.
			if (waveTimer < 43 && waveTimer > 25) {
				if (endlessMode) {
					tempInt = 72;
					if (endlessWave + 1 > 99) {
						tempInt += 64;
					} else if (endlessWave + 1 > 9) {
						tempInt += 32;
					}
					if (waveTimer < 29) {
						drawWaveNumber(endlessWave + 1,
								(240 - tempInt) / 2 + ((240 - tempInt) / 2 + tempInt) * (29 - waveTimer) / 3, 90);
					} else if (waveTimer < 40) {
						drawWaveNumber(endlessWave + 1, (240 - tempInt) / 2, 90);
					} else if (waveTimer < 43) {
						drawWaveNumber(endlessWave + 1,
								(240 - tempInt) / 2 - ((240 - tempInt) / 2 + tempInt) * (waveTimer - 40) / 3, 90);
					}
				} else {
					tempInt = 72;
					if (waveIndex + 1 > 99) {
						tempInt += 64;
					} else if (waveIndex + 1 > 9) {
						tempInt += 32;
					}
					if (waveTimer < 29) {
						drawWaveNumber(waveIndex + 1,
								(240 - tempInt) / 2 + ((240 - tempInt) / 2 + tempInt) * (29 - waveTimer) / 3, 90);
					} else if (waveTimer < 40) {
						drawWaveNumber(waveIndex + 1, (240 - tempInt) / 2, 90);
					} else if (waveTimer < 43) {
						drawWaveNumber(waveIndex + 1,
								(240 - tempInt) / 2 - ((240 - tempInt) / 2 + tempInt) * (waveTimer - 40) / 3, 90);
					}
				}
			}
			// On the very first wave an opening image is revealed 36 pixels wider every 5 ticks
			// and shown whole from tick 15; later waves jump straight to tick 25.
			if (waveIndex == 0 && endlessWave == 0 && waveTimer < 25) {
				if (waveTimer < 5) {
					GameCanvas.graphics.setClip(50, 140, 36, 26);
				} else if (waveTimer < 10) {
					GameCanvas.graphics.setClip(50, 140, 72, 26);
				} else if (waveTimer < 15) {
					GameCanvas.graphics.setClip(50, 140, 108, 26);
				}
				GameCanvas.graphics.drawImage(uiSheet1.getImage(84), 50, 140, 0);
				GameCanvas.graphics.setClip(0, 0, 240, 320);
			} else if (waveTimer < 25) {
				waveTimer = 25;
			}
			// Preview and spawn: each pending entry whose time is below waveTimer + 145 gets an
			// icon in the top bar. The icon moves 2 pixels left per tick, from x 240 at time + 25
			// to x 0 at time + 145, and the enemy spawns on the next tick. The loop stops at the
			// first entry that is still further away.
			for (int cursor = spawnCursor; cursor < BattleTables.waveMonsters[waveIndex].length
					&& waveTimer + 120 + 25 > BattleTables.waveSpawnTimes[waveIndex][cursor]; cursor++) {
				// The icon depends on the monster id; ids not listed use image 8.
				switch (BattleTables.waveMonsters[waveIndex][cursor]) {
				case 0:
					tempInt = 9;
					break;
				case 1:
				case 3:
				case 26:
					tempInt = 5;
					break;
				case 5:
				case 9:
				case 15:
					tempInt = 6;
					break;
				case 8:
				case 17:
				case 31:
					tempInt = 7;
					break;
				default:
					tempInt = 8;
					break;
				}
				GameCanvas.graphics.drawImage(uiSheet2.getImage(tempInt),
						240 - (waveTimer - BattleTables.waveSpawnTimes[waveIndex][cursor] - 25) * 2, 7, 0);
				// Within a wave, the spawn point alternates by spawn count on stage 28, on stages
				// 27 and 30 from the third wave, on stages 14, 19 and 25 from the seventh, and in
				// endless mode from wave 30; odd counts use the alt point.
				if (waveTimer > BattleTables.waveSpawnTimes[waveIndex][cursor] + 120 + 25) {
					if (!endlessMode) {
						if (stage != 14 && stage != 19 && stage != 25) {
							if (stage != 27 && stage != 30) {
								if (stage == 28) {
									if ((spawnCursor & 1) > 0) {
										startCol = altCol;
										startRow = altRow;
										spawnLayer = altLayer;
									} else {
										startCol = baseCol;
										startRow = baseRow;
										spawnLayer = baseLayer;
									}
								}
							} else if (waveIndex >= 2) {
								if ((spawnCursor & 1) > 0) {
									startCol = altCol;
									startRow = altRow;
									spawnLayer = altLayer;
								} else {
									startCol = baseCol;
									startRow = baseRow;
									spawnLayer = baseLayer;
								}
							}
						} else if (waveIndex >= 6) {
							if ((spawnCursor & 1) > 0) {
								startCol = altCol;
								startRow = altRow;
								spawnLayer = altLayer;
							} else {
								startCol = baseCol;
								startRow = baseRow;
								spawnLayer = baseLayer;
							}
						}
					} else if (endlessWave >= 30) {
						if ((spawnCursor & 1) > 0) {
							startCol = altCol;
							startRow = altRow;
							spawnLayer = altLayer;
						} else {
							startCol = baseCol;
							startRow = baseRow;
							spawnLayer = baseLayer;
						}
					}
					spawnEnemy(BattleTables.waveMonsters[waveIndex][spawnCursor]);
					spawnCursor++;
					// Some first-play spawns pause play for a script or info screen. Monster 33 on
					// stage 1 resumes the tutorial, the first spawn of each of stage 1's first
					// three waves shows the troop info (21), and certain monsters on stages 3, 7,
					// 13, 21 and 28 start Lua scenes.
					if (!endlessMode && maxStage == stage) {
						if (maxStage == 1 && BattleTables.waveMonsters[waveIndex][spawnCursor - 1] == 33) {
							waiting = true;
							scriptPending = true;
							menuState.savedCounter = 0;
							menuState.savedIndex = 0;
						} else if (maxStage == 1 && spawnCursor == 1 && waveIndex < 3) {
							menuState.troopType = waveIndex;
							requestState(21);
						} else if (stage == 3 && BattleTables.waveMonsters[waveIndex][spawnCursor - 1] == 12) {
							dialogReady = true;
							ScriptRunner.running = true;
							waiting = true;
							ScriptRunner.getInstance().startScript("test3_lvbu()");
							requestState(5);
						} else if (stage == 7 && BattleTables.waveMonsters[waveIndex][spawnCursor - 1] == 41) {
							dialogReady = true;
							ScriptRunner.running = true;
							waiting = true;
							ScriptRunner.getInstance().startScript("test7_fire()");
							requestState(5);
						} else if (stage == 13 && BattleTables.waveMonsters[waveIndex][spawnCursor - 1] == 56) {
							dialogReady = true;
							ScriptRunner.running = true;
							waiting = true;
							ScriptRunner.getInstance().startScript("test13_yuanshao()");
							requestState(5);
						} else if (stage == 21 && BattleTables.waveMonsters[waveIndex][spawnCursor - 1] == 7) {
							dialogReady = true;
							ScriptRunner.running = true;
							waiting = true;
							ScriptRunner.getInstance().startScript("test21_huangzhong()");
							requestState(5);
						} else if (stage == 28 && BattleTables.waveMonsters[waveIndex][spawnCursor - 1] == 91) {
							dialogReady = true;
							ScriptRunner.running = true;
							waiting = true;
							ScriptRunner.getInstance().startScript("test28_sunquan()");
							requestState(5);
						}
					}
				}
			}
		}
		GameCanvas.graphics.setColor(11094793);
		GameCanvas.graphics.drawRect(0, 0, 239, 27);
		GameCanvas.graphics.setColor(16238642);
		GameCanvas.graphics.drawRect(1, 1, 237, 25);
		GameCanvas.graphics.drawImage(uiSheet1.getImage(42), 0, 0, 0);
		GameCanvas.drawImage(uiSheet1.sheet, 0, 15, 1);
		GameCanvas.drawImage(uiSheet1.sheet, 227, 0, 2);
		GameCanvas.drawImage(uiSheet1.sheet, 227, 15, 3);
		GameCanvas.graphics.drawImage(uiSheet2.getImage(15), 0, 28, 0);
		GameCanvas.graphics.drawImage(uiSheet2.getImage(16), 223, 28, 0);
		// The kill bar shows once maxStage passes 2, though not on stages 1-2 while maxStage is 3.
		// 100 points fill 162 pixels, so 50 points draw 81.
		if (maxStage > 2 && (maxStage != 3 || stage >= 3)) {
			CampScreen.drawBorderOffset(uiSheet2.getImage(10), uiSheet2.getImage(11), 18, 24, 40, false, false, 4);
			GraphicsUtil.drawRegion(uiSheet2.getImage(12), 39, 33, 0, 0, killCount * 162 / 100, 4, 0);
		}
		CampScreen.drawHorizontalBorder(uiSheet1.getImage(1), uiSheet1.getImage(2), 0, 305, 20, false);
		if (state == 18) {
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "选择", 5, 308, 0, 16777215, 0);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回", 212, 308, 0, 16777215, 0);
		} else if (state == 1 && placingUnit) {
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "返回", 212, 308, 0, 16777215, 0);
		} else {
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "菜单", 5, 308, 0, 16777215, 0);
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "商店", 212, 308, 0, 16777215, 0);
		}
		CampScreen.drawBorderOffset(uiSheet2.getImage(0), uiSheet2.getImage(1), 42, 266, 17, false, false, 5);
		// Each skill icon is drawn greyed (effect variant 100) until killCount reaches its cost of
		// 30, 50, 70 or 100; the centre speed icon is never greyed.
		if (killCount > 29) {
			tempInt = -1;
		} else {
			tempInt = 100;
		}
		GraphicsUtil.drawRegion(uiSheet3.getEffectImage(41, (byte) tempInt), 60, 281, 72, 96, 24, 24, 0);
		if (killCount > 49) {
			tempInt = -1;
		} else {
			tempInt = 100;
		}
		GraphicsUtil.drawRegion(uiSheet3.getEffectImage(41, (byte) tempInt), 84, 281, 96, 96, 24, 24, 0);
		GraphicsUtil.drawRegion(uiSheet3.getImage(41), 108, 276, 168, 96, 24, 24, 0);
		if (killCount > 69) {
			tempInt = -1;
		} else {
			tempInt = 100;
		}
		GraphicsUtil.drawRegion(uiSheet3.getEffectImage(41, (byte) tempInt), 132, 281, 144, 96, 24, 24, 0);
		if (killCount > 99) {
			tempInt = -1;
		} else {
			tempInt = 100;
		}
		GraphicsUtil.drawRegion(uiSheet3.getEffectImage(41, (byte) tempInt), 156, 281, 120, 96, 24, 24, 0);
		GraphicsUtil.drawRegion(uiSheet2.getImage(2), 75, 295, 5, 0, 5, 7, 0);
		GraphicsUtil.drawRegion(uiSheet2.getImage(2), 99, 295, 10, 0, 5, 7, 0);
		GraphicsUtil.drawRegion(uiSheet2.getImage(2), 123, 290, 0, 0, 5, 7, 0);
		GraphicsUtil.drawRegion(uiSheet2.getImage(2), 147, 295, 15, 0, 5, 7, 0);
		GraphicsUtil.drawRegion(uiSheet2.getImage(2), 171, 295, 20, 0, 5, 7, 0);
		if (speedUp) {
			if (speedUpAnim.originX > speedUpAnim.x + speedUpAnim.y - 1) {
				speedUpAnim.originX = speedUpAnim.x;
			}
			GameCanvas.graphics.drawImage(uiSheet3.getImage(speedUpAnim.originX), 108, 276, 0);
			speedUpAnim.originX++;
		}
		if (killCount > 29) {
			if (goldAnims[0].originX > goldAnims[0].x + goldAnims[0].y - 1) {
				goldAnims[0].originX = goldAnims[0].x;
			}
			GameCanvas.graphics.drawImage(uiSheet3.getImage(goldAnims[0].originX), 60, 281, 0);
			goldAnims[0].originX++;
		} else {
			GameCanvas.graphics.drawImage(uiSheet3.getImage(42), 60, 281, 0);
		}
		if (killCount > 49) {
			if (goldAnims[1].originX > goldAnims[1].x + goldAnims[1].y - 1) {
				goldAnims[1].originX = goldAnims[1].x;
			}
			GameCanvas.graphics.drawImage(uiSheet3.getImage(goldAnims[1].originX), 84, 281, 0);
			goldAnims[1].originX++;
		} else {
			GameCanvas.graphics.drawImage(uiSheet3.getImage(42), 84, 281, 0);
		}
		if (killCount > 69) {
			if (goldAnims[2].originX > goldAnims[2].x + goldAnims[2].y - 1) {
				goldAnims[2].originX = goldAnims[2].x;
			}
			GameCanvas.graphics.drawImage(uiSheet3.getImage(goldAnims[2].originX), 132, 281, 0);
			goldAnims[2].originX++;
		} else {
			GameCanvas.graphics.drawImage(uiSheet3.getImage(42), 132, 281, 0);
		}
		if (killCount > 99) {
			if (goldAnims[3].originX > goldAnims[3].x + goldAnims[3].y - 1) {
				goldAnims[3].originX = goldAnims[3].x;
			}
			GameCanvas.graphics.drawImage(uiSheet3.getImage(goldAnims[3].originX), 156, 281, 0);
			goldAnims[3].originX++;
		} else {
			GameCanvas.graphics.drawImage(uiSheet3.getImage(42), 156, 281, 0);
		}
		GameCanvas.graphics.drawImage(uiSheet1.getImage(35), 135, 310, 0);
		// Gold is drawn further right as it gains digits.
		if (gold > 9999) {
			menuState.drawDigits(gold, 175, 313);
		} else if (gold > 999) {
			menuState.drawDigits(gold, 169, 313);
		} else if (gold > 99) {
			menuState.drawDigits(gold, 163, 313);
		} else if (gold > 9) {
			menuState.drawDigits(gold, 157, 313);
		} else {
			menuState.drawDigits(gold, 151, 313);
		}
		GameCanvas.graphics.drawImage(uiSheet2.getImage(3), 65, 305, 0);
		menuState.drawDigits(curEnergy, 100, 313);
		GraphicsUtil.drawRegion(uiSheet1.getImage(36), 99, 313, 60, 0, 6, 7, 0);
		menuState.drawDigits(maxEnergy, 120, 313);
		if (endlessMode) {
			GraphicsUtil.drawBorderedString(GameCanvas.graphics, "第" + (endlessWave + 1) + "波",
					240, 70, Graphics.TOP | Graphics.RIGHT, 16777215, 0);
		}
		// A charge above 1 picks frame 32 + charge / 2 - 1, so charge 6 draws frame 34 and charges
		// 2-3 draw frame 32.
		if (skillCharge[0] > 1) {
			GameCanvas.graphics.drawImage(uiSheet2.getImage(32 + (skillCharge[0] >> 1) - 1), 64, 284, 0);
		}
		if (skillCharge[1] > 1) {
			GameCanvas.graphics.drawImage(uiSheet2.getImage(32 + (skillCharge[1] >> 1) - 1), 88, 284, 0);
		}
		if (skillCharge[2] > 1) {
			GameCanvas.graphics.drawImage(uiSheet2.getImage(32 + (skillCharge[2] >> 1) - 1), 112, 279, 0);
		}
		if (skillCharge[3] > 1) {
			GameCanvas.graphics.drawImage(uiSheet2.getImage(32 + (skillCharge[3] >> 1) - 1), 136, 284, 0);
		}
		if (skillCharge[4] > 1) {
			GameCanvas.graphics.drawImage(uiSheet2.getImage(32 + (skillCharge[4] >> 1) - 1), 160, 284, 0);
		}
		// The countdown shows jadeEffectTimer / 10 + 1, so 199 shows 20 and 9 shows 1.
		if (jadeEffectTimer > 0) {
			tempInt = jadeEffectTimer / 10 + 1;
			if (tempInt > 9) {
				GraphicsUtil.drawRegion(uiSheet1.getImage(77), 107, 70, 13 * (tempInt / 10), 0, 13, 16, 0);
				GraphicsUtil.drawRegion(uiSheet1.getImage(77), 120, 70, 13 * (tempInt % 10), 0, 13, 16, 0);
			} else {
				GraphicsUtil.drawRegion(uiSheet1.getImage(77), 114, 70, 13 * tempInt, 0, 13, 16, 0);
			}
		}
		// Advances each slot's icon animation one step: a flashing slot counts down to 0, a
		// cooling slot back up to 6.
		for (int i = 0; i < 5; i++) {
			if (skillFlash[i]) {
				skillCharge[i]--;
				if (skillCharge[i] < 0) {
					skillCharge[i] = 0;
					skillFlash[i] = false;
				}
			}
			if (skillCooling[i]) {
				skillCharge[i]++;
				if (skillCharge[i] > 6) {
					skillCharge[i] = 6;
					skillCooling[i] = false;
				}
			}
		}
	}

	/**
	 * Moves the cursor one cell, staying out of the top and last two rows, and scrolls the view a
	 * tile when the cursor's pixel position passes a margin: 6 tiles at the top, 5 at the bottom,
	 * 4 on the left and 6 on the right. The scroll values are clamped to the map, and mapView
	 * follows.
	 */
	private void moveCursor(int dir) {
		switch (dir) {
		case DIR_UP:
			if (cursorRow > 1)
				cursorRow--;
			if (cursorRow * mapView.map.tileHeight - MapRenderer.topInset < mapView.map.tileHeight * 6)
				scrollY -= mapView.map.tileHeight;
			if (scrollY < 0)
				scrollY = 0;
			mapView.scrollToY(scrollY - MapRenderer.originY
					- MapRenderer.topInset, true);
			break;
		case DIR_DOWN:
			// During the first-stage tutorial (before step 13, outside state 23) the cursor stays
			// within column 9 and row 10, and the view does not scroll right or down.
			if (cursorRow < mapView.map.rows - 3
					&& (maxStage != 1 || scriptStep >= 13 || cursorRow <= 9 || state == 23))
				cursorRow++;
			if (cursorRow * mapView.map.tileHeight - MapRenderer.topInset > MapRenderer.screenHeight
					- mapView.map.tileHeight * 5
					&& (maxStage != 1 || scriptStep >= 13 || state == 23))
				scrollY += mapView.map.tileHeight;
			if (scrollY > mapView.getMapHeight() - MapRenderer.screenHeight)
				scrollY = mapView.getMapHeight() - MapRenderer.screenHeight;
			mapView.scrollToY(scrollY - MapRenderer.originY
					- MapRenderer.topInset, true);
			break;
		case DIR_LEFT:
			if (cursorCol > 0)
				cursorCol--;
			if (cursorCol * mapView.map.tileWidth - MapRenderer.originX < mapView.map.tileWidth * 4)
				scrollX -= mapView.map.tileWidth;
			if (scrollX < 0)
				scrollX = 0;
			mapView.scrollToX(scrollX - MapRenderer.originX, true);
			break;
		case DIR_RIGHT:
			if (cursorCol < mapView.map.columns - 1
					&& (maxStage != 1 || scriptStep >= 13 || cursorCol <= 8 || state == 23))
				cursorCol++;
			if (cursorCol * mapView.map.tileWidth - MapRenderer.originX > 240 - mapView.map.tileWidth * 6
					&& (maxStage != 1 || scriptStep >= 13 || state == 23))
				scrollX += mapView.map.tileWidth;
			if (scrollX > mapView.getMapWidth() - 240)
				scrollX = mapView.getMapWidth() - 240;
			mapView.scrollToX(scrollX - MapRenderer.originX, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Works out how many of a hero's skills its level unlocks (1 below 15, 2 below 30, else 3, at
	 * most the number it has) and checks whether skill is one of them. A level 20 hero with skills
	 * [4, 17, 9] has 4 and 17.
	 */
	public boolean hasSkill(int hero, int skill) {
		if (heroes[hero].skillIds != null) {
			int count;
			if (heroes[hero].level < 15) {
				count = 1;
			} else if (heroes[hero].level < 30) {
				count = 2;
			} else {
				count = 3;
			}
			if (heroes[hero].skillIds.length < count) {
				count = heroes[hero].skillIds.length;
			}
			for (int i = 0; i < count; i++) {
				if (heroes[hero].skillIds[i] == skill) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any of the hero's three equipment slots holds item.
	 */
	public boolean hasItem(int hero, int item) {
		if (heroes[hero].skillA == item)
			return true;
		if (heroes[hero].skillB == item)
			return true;
		if (heroes[hero].skillC == item)
			return true;
		return false;
	}

	/**
	 * Sums the item and skill 17 bonuses as shares of the hero's maxHp, each rounded down on its
	 * own. With maxHp 200, items 1 and 5 add 30 + 40 = 70; items 31-34 each add half.
	 */
	public int attackBonus(int hero) {
		tempInt = 0;
		if (hasItem(hero, 0))
			tempInt += heroes[hero].maxHp / 10;
		if (hasItem(hero, 10))
			tempInt += heroes[hero].maxHp / 10;
		if (hasSkill(hero, 17))
			tempInt += heroes[hero].maxHp / 10;
		if (hasItem(hero, 1))
			tempInt += heroes[hero].maxHp * 3 / 20;
		if (hasItem(hero, 2))
			tempInt += heroes[hero].maxHp * 3 / 20;
		if (hasItem(hero, 3))
			tempInt += heroes[hero].maxHp * 3 / 20;
		if (hasItem(hero, 11))
			tempInt += heroes[hero].maxHp * 3 / 20;
		if (hasItem(hero, 4))
			tempInt += heroes[hero].maxHp * 9 / 50;
		if (hasItem(hero, 14))
			tempInt += heroes[hero].maxHp * 9 / 50;
		if (hasItem(hero, 5))
			tempInt += heroes[hero].maxHp / 5;
		if (hasItem(hero, 6))
			tempInt += heroes[hero].maxHp / 5;
		if (hasItem(hero, 7))
			tempInt += heroes[hero].maxHp / 5;
		if (hasItem(hero, 15))
			tempInt += heroes[hero].maxHp / 5;
		if (hasItem(hero, 8))
			tempInt += heroes[hero].maxHp * 13 / 100;
		if (hasItem(hero, 12))
			tempInt += heroes[hero].maxHp * 13 / 100;
		if (hasItem(hero, 9))
			tempInt += heroes[hero].maxHp * 4 / 25;
		if (hasItem(hero, 13))
			tempInt += heroes[hero].maxHp * 17 / 100;
		if (hasItem(hero, 31))
			tempInt += heroes[hero].maxHp >> 1;
		if (hasItem(hero, 32))
			tempInt += heroes[hero].maxHp >> 1;
		if (hasItem(hero, 33))
			tempInt += heroes[hero].maxHp >> 1;
		if (hasItem(hero, 34))
			tempInt += heroes[hero].maxHp >> 1;
		return tempInt;
	}

	/**
	 * Same for defense: items 16, 18, 20 and 22 add 10 to 25 percent and item 30 adds the full
	 * value, so defense 40 with items 18 and 30 gives 6 + 40 = 46.
	 */
	public int defenseBonus(int hero) {
		tempInt = 0;
		if (hasItem(hero, 16))
			tempInt += heroes[hero].defense / 10;
		if (hasItem(hero, 18))
			tempInt += heroes[hero].defense * 3 / 20;
		if (hasItem(hero, 20))
			tempInt += heroes[hero].defense / 5;
		if (hasItem(hero, 22))
			tempInt += heroes[hero].defense >> 2;
		if (hasItem(hero, 30))
			tempInt += heroes[hero].defense;
		return tempInt;
	}

	/**
	 * Adds one range for each listed item or skill and two for item 27, then caps the total so
	 * range plus bonus never exceeds maxRange: range 3, maxRange 5 and three bonuses give 2.
	 */
	public int rangeBonus(int hero) {
		tempInt = 0;
		if (hasSkill(hero, 16))
			tempInt++;
		if (hasItem(hero, 17))
			tempInt++;
		if (hasItem(hero, 19))
			tempInt++;
		if (hasItem(hero, 21))
			tempInt++;
		if (hasItem(hero, 23))
			tempInt++;
		if (hasItem(hero, 28))
			tempInt++;
		if (hasItem(hero, 29))
			tempInt++;
		if (hasSkill(hero, 17))
			tempInt++;
		if (hasItem(hero, 27))
			tempInt += 2;
		if (heroes[hero].range + tempInt > heroes[hero].maxRange)
			tempInt = heroes[hero].maxRange - heroes[hero].range;
		return tempInt;
	}

	/**
	 * Placement overlay: tints the cells of the other placed units green (both cells for type 4),
	 * blinks the cursor cell, draws the selected unit's range, then draws the camp on top.
	 */
	public void drawPlacementGrid() {
		for (int i = 0; i < unitCount; i++) {
			if (i != selectedUnit) {
				// x / tileWidth * tileWidth snaps a unit's anchor back to its cell's left edge;
				// the + 28 allows for the top bar above the map.
				GameCanvas.graphics.drawImage(uiSheet1.getImage(79),
						units[i].x / mapView.map.tileWidth * mapView.map.tileWidth - scrollX,
						units[i].y / mapView.map.tileHeight * mapView.map.tileHeight - scrollY + 28, 0);
				GraphicsUtil.fillAlphaRect(units[i].x / mapView.map.tileWidth * mapView.map.tileWidth - scrollX,
						units[i].y / mapView.map.tileHeight * mapView.map.tileHeight - scrollY + 28,
						mapView.map.tileWidth, mapView.map.tileHeight, 65280, 50);
				if (units[i].unitType == 4) {
					GameCanvas.graphics.drawImage(uiSheet1.getImage(79),
							(units[i].x / mapView.map.tileWidth + 1) * mapView.map.tileWidth - scrollX,
							units[i].y / mapView.map.tileHeight * mapView.map.tileHeight - scrollY + 28, 0);
					GraphicsUtil.fillAlphaRect(
							(units[i].x / mapView.map.tileWidth + 1) * mapView.map.tileWidth - scrollX,
							units[i].y / mapView.map.tileHeight * mapView.map.tileHeight - scrollY + 28,
							mapView.map.tileWidth, mapView.map.tileHeight, 65280, 50);
				}
			}
		}
		// The cursor switches between two images every 4 frames, the second offset 3 pixels up and
		// left.
		if (!placingUnit) {
			if (cellBlink < 4) {
				GameCanvas.graphics.drawImage(uiSheet1.getImage(79), cursorCol * mapView.map.tileWidth - scrollX,
						cursorRow * mapView.map.tileHeight - scrollY + 28, 0);
			} else {
				GameCanvas.graphics.drawImage(uiSheet1.getImage(87), cursorCol * mapView.map.tileWidth - scrollX - 3,
						cursorRow * mapView.map.tileHeight - scrollY + 28 - 3, 0);
			}
			cellBlink++;
			cellBlink &= 7;
		}
		if (selectedUnit >= 0) {
			units[selectedUnit].drawRange();
		}
		drawCamp();
	}

	/**
	 * Draws enemies and units back to front. Each id is inserted before the first entry with a
	 * larger y (units by sortY, enemies by y), so equal values keep their insertion order and
	 * enemies come before units. The selected unit is drawn once more on top.
	 */
	public void drawSortedSprites() {
		allHeroesOut = false;
		// drawOrder holds up to 60 enemies and 35 units, 95 ids in 100 slots. allHeroesOut is
		// borrowed here as the "already inserted" flag; drawBattleHud recomputes it before
		// use.
		if (drawOrder == null) {
			drawOrder = new int[100];
		}
		drawCount = 0;
		// ids below 35 are units, the rest are enemies offset by 35
		if (enemies != null && enemyCount > 0) {
			for (int i = 0; i < enemyCount; i++) {
				for (int j = 0; j < drawCount; j++) {
					if (enemies[i].y < (drawOrder[j] < 35 ? units[drawOrder[j]].sortY
							: enemies[drawOrder[j] - 35].y)) {
						insertDrawOrder(i + 35, j);
						allHeroesOut = true;
						break;
					}
				}
				if (!allHeroesOut) {
					drawOrder[drawCount] = i + 35;
					drawCount++;
				}
				allHeroesOut = false;
			}
		}
		for (int i = 0; i < unitCount; i++) {
			for (int j = 0; j < drawCount; j++) {
				if (units[i].sortY < (drawOrder[j] < 35 ? units[drawOrder[j]].sortY
						: enemies[drawOrder[j] - 35].y)) {
					insertDrawOrder(i, j);
					allHeroesOut = true;
					break;
				}
			}
			if (!allHeroesOut) {
				drawOrder[drawCount] = i;
				drawCount++;
			}
			allHeroesOut = false;
		}
		for (int i = 0; i < drawCount; i++) {
			if (drawOrder[i] < 35) {
				units[drawOrder[i]].draw();
			} else {
				enemies[drawOrder[i] - 35].draw();
			}
		}
		if (selectedUnit > -1) {
			units[selectedUnit].draw();
		}
	}

	/**
	 * Shifts the entries from pos onward one place right and puts id at pos.
	 */
	public void insertDrawOrder(int id, int pos) {
		for (int n = drawCount; n > pos; n--) {
			drawOrder[n] = drawOrder[n - 1];
		}
		drawOrder[pos] = id;
		drawCount++;
	}

	/**
	 * Pans right to the map edge, then resumes battle with the next scripted line. tutorialPanDone
	 * keeps paint from starting this again.
	 */
	public void updateTutorialScroll() {
		mapView.paint(0, 0);
		drawCamp();
		drawBattleHud();
		if (scrollX < mapView.getMapWidth() - 240) {
			moveCursor(DIR_RIGHT);
			return;
		}
		requestState(1);
		scriptPending = true;
		tutorialPanDone = true;
	}

	/**
	 * Pan that placing hero 2 starts on the first stage (state 20). It scrolls up to the top, then
	 * right to the edge, then flashes the camp on 3 of every 8 frames for 23 frames before
	 * returning to battle with the script showing.
	 */
	public void updateIntroScroll() {
		mapView.paint(0, 0);
		drawCamp();
		drawBattleHud();
		if (scrollY > 0) {
			moveCursor(DIR_UP);
			return;
		}
		if (scrollX < mapView.getMapWidth() - 240) {
			moveCursor(DIR_RIGHT);
			return;
		}
		if (stateStartTick < 3) {
			flashOn = true;
		} else {
			flashOn = false;
		}
		stateStartTick++;
		stateStartTick &= 7;
		stateTimer++;
		if (stateTimer > 22) {
			stateTimer = 0;
			stateStartTick = 0;
			flashOn = false;
			requestState(1);
			scriptPending = true;
		}
	}
}
