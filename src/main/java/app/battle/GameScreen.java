package app.battle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import game.core.GameCanvas;
import game.core.SoundManager;
import game.core.TextBox;
import game.core.data.DataFile;
import game.core.text.TextRenderer;
import game.engine.util.GraphicsUtil;

/**
 * The top-level screen. States: 0 and 2 main menu (after loading, and "return to main menu"), 1
 * fade, 3 volume, 4 help, 5 loading, 6 battle, 7 the info page. Volume, help and info go back
 * to the state they were opened from, the battle or the main menu.
 */
public class GameScreen {

	public static int state;
	public static int lastState;
	public static int frame;
	public static int paletteOffset;
	public static DataFile uiPack;

	/** Effect names handed to SoundManager; music and jingles are loaded when played. */
	private static final String[] SOUNDS = { "choose", "tishi", "drop", "sdown", "boss_dead" };
	/** Volume levels: the volume screen lights one bar per level above 0. */
	private static final int[] VOLUMES = { 0, 30, 60, 100 };
	private static final String[] MENU = { "开始游戏", "新游戏", "无尽模式", "音量设置", "游戏帮助", "游戏说明", "退出游戏" };
	private static final String HELP = "敌军将沿道路进攻我军大营，主公须在道路两旁部署武将，将来犯之敌尽数击退。大营兵力耗尽则战败。\n"
			+ "方向键：移动光标\n5键：部署武将或调度部队\n*键：敌军开始进攻\n1、3、7、9键：施放宝玉技能\n左软键：菜单\n右软键：宝物商店";
	private static final String INFO = "版本：1.0\n东汉末年，天下大乱，群雄并起。主公率麾下众将据守城池，抵御四方来敌，成就霸业。\n祝主公武运昌隆！";

	/** The music that plays until stopped, resumed after a pause or a volume change. */
	private static String music;
	private LoadingScreen loadingScreen;
	BattleScreen battle;
	private int pendingState = -1;
	private int backState;
	private int[] items = new int[7];
	private int itemCount;
	private int cursor;

	public GameScreen(GameCanvas canvas) {
		loadingScreen = new LoadingScreen(this);
		// The pause screen can show during the logos, so the font is loaded here.
		Globals.textRenderer = new TextRenderer();
		Globals.textRenderer.load(getClass().getResourceAsStream("/font"));
	}

	/** Draws a soft-key label at the bottom left. */
	public static void drawStatusText(String text, int color) {
		GameCanvas.graphics.setColor(color);
		Globals.textRenderer.drawText(GameCanvas.graphics, text, 1, 319, Graphics.LEFT | Graphics.BOTTOM);
	}

	/** A load step that starts after loading ended: only step 124, which holds nothing. */
	public static void skipLoad(int step) {
	}

	public static void playSound(String name) {
		SoundManager.queueSound(name);
	}

	/** Starts looping background music. */
	public static void loopMusic(String name) {
		music = name;
		SoundManager.startBackgroundMusic(name);
	}

	/** Plays a one-shot jingle. */
	public static void playJingle(String name) {
		music = null;
		SoundManager.playMusic(name);
	}

	public static void stopMusic() {
		music = null;
		SoundManager.stopMusicPlayer();
	}

	/** Takes effect at the next applyPendingState. */
	public void changeState(int s) {
		pendingState = s;
	}

	public void applyPendingState() {
		if (pendingState < 0) {
			return;
		}
		lastState = state;
		state = pendingState;
		pendingState = -1;
		loadingScreen.onLoadEnd();
		loadingScreen.onLoadStart();
		switch (state) {
		case 0:
		case 2:
			// The finale after stage 30 hands over here: endless mode opens for good (save byte 0).
			if (state == 2 && battle.previousState == 22) {
				GameCanvas.setSaveByte((byte) 1, 1);
				GameCanvas.saveGame();
			}
			// New game only where a save exists, endless mode once stage 30 is cleared.
			itemCount = 0;
			for (int i = 0; i < MENU.length; i++) {
				if ((i != 1 || GameCanvas.hasSave) && (i != 2 || GameCanvas.getSaveByte(1) == 1)) {
					items[itemCount++] = i;
				}
			}
			cursor = 0;
			break;
		case 3:
		case 4:
		case 7:
			backState = lastState;
			break;
		default:
			break;
		}
	}

	/** One load step, on the LoadThread: steps 4, 14, ..., 64 load, later steps have nothing left. */
	public void runLoadStep(int step) throws IOException {
		switch (step) {
		case 4:
			GameCanvas.loadGame();
			// The saved level only where the sound prompt turned sound on.
			if (GameCanvas.hasSave && GameCanvas.volume > 0) {
				GameCanvas.volume = GameCanvas.getSaveByte(5745);
			}
			break;
		case 14:
			SoundManager.loadSounds(SOUNDS);
			SoundManager.startThread();
			SoundManager.setVolumes(GameCanvas.volume, GameCanvas.volume);
			break;
		case 24:
			battle = new BattleScreen(this);
			break;
		case 34:
			// The first run stores the new game's progress, so the record read on the next start
			// is a real save.
			if (GameCanvas.hasSave) {
				battle.loadProgress();
			} else {
				battle.saveProgress();
			}
			break;
		case 44:
			InputStream in = getClass().getResourceAsStream("/script.lua");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			ScriptRunner.getInstance().evaluate(new String(out.toByteArray(), "UTF-8"));
			break;
		case 54:
			MapRenderer.initMapBins();
			break;
		case 64:
			uiPack = new DataFile("menu", 1, 1);
			uiPack.load();
			break;
		default:
			break;
		}
	}

	/** Called after each load step; nothing follows a step. */
	public void afterLoadStep(int step) {
	}

	/** The player resumes after a pause, or turns the volume up: the music plays again. */
	public void replayPending() {
		if (music != null) {
			SoundManager.startBackgroundMusic(music);
		}
	}

	/** The MIDlet is hidden: the music stops. */
	public void onHide() {
		SoundManager.stopMusicPlayer();
	}

	/** GameCanvas keeps the key fields itself. */
	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	/** Bits 0-9 for the digits, 10 *, 11 #, 12-15 up, down, left, right, 16 fire, 17-18 soft keys. */
	public int keyToBit(int keyCode) {
		if (keyCode >= 48 && keyCode <= 57) {
			return keyCode - 48;
		}
		if (keyCode == 42) {
			return 10;
		}
		if (keyCode == 35) {
			return 11;
		}
		if (keyCode <= -1 && keyCode >= -7) {
			return 11 - keyCode;
		}
		return -1;
	}

	public void onPause() {
	}

	public void paint(Graphics g) {
		switch (state) {
		case 1:
		case 5:
			loadingScreen.onLoadUpdate();
			break;
		case 0:
		case 2:
			drawMenu(g);
			break;
		case 3:
		case 4:
		case 7:
			drawPage(g);
			if (GameCanvas.lastKey == -7) {
				if (state == 3) {
					GameCanvas.setSaveByte((byte) GameCanvas.volume, 5745);
					GameCanvas.saveGame();
				}
				changeState(backState);
			}
			break;
		case 6:
			battle.applyPendingState();
			battle.handleKey();
			battle.paint(g);
			battle.updateTimers();
			break;
		default:
			break;
		}
		frame++;
	}

	/** Draws the centred panel of the battle option list. */
	public void drawOptionPanel(int w, int h) {
		GraphicsUtil.fillAlphaRect(240 - w >> 1, 320 - h >> 1, w, h, 0, 50);
		GameCanvas.graphics.setColor(16045724);
		GameCanvas.graphics.drawRect(240 - w >> 1, 320 - h >> 1, w - 1, h - 1);
	}

	private void drawMenu(Graphics g) {
		g.drawImage(uiPack.getImage(0), 0, 0, 0);
		int top = 320 - itemCount * 30 >> 1;
		for (int i = 0; i < itemCount; i++) {
			GraphicsUtil.drawBorderedString(g, MENU[items[i]], 120, top + 30 * i, Graphics.TOP | Graphics.HCENTER,
					i == cursor ? 16711680 : 16777215, 0);
		}
		drawStatusText("确定", 16777215);
		switch (GameCanvas.lastKey) {
		case -1:
		case 50:
			cursor = GameCanvas.wrapDecrement(cursor, itemCount, true);
			playSound("choose");
			break;
		case -2:
		case 56:
			cursor = GameCanvas.wrapIncrement(cursor, itemCount, true);
			playSound("choose");
			break;
		case -5:
		case -6:
		case 53:
			switch (items[cursor]) {
			case 1:
				battle.resetProgress();
				// a new game starts at once
			case 0:
			case 2:
				// BattleScreen state 0 routes to endless mode, stage 1 or the stage list.
				battle.endlessMode = items[cursor] == 2;
				battle.requestState(0);
				battle.applyPendingState();
				changeState(6);
				break;
			case 3:
				changeState(3);
				break;
			case 4:
				changeState(4);
				break;
			case 5:
				changeState(7);
				break;
			default:
				GameCanvas.requestExit();
				break;
			}
			break;
		default:
			break;
		}
	}

	/** The volume screen (left and right step the level) or a text page. */
	private void drawPage(Graphics g) {
		if (state == 3) {
			battle.menuState.drawVolumeScreen();
			int level = (GameCanvas.volume > 0 ? 1 : 0) + (GameCanvas.volume > 59 ? 1 : 0) + (GameCanvas.volume > 99 ? 1 : 0);
			if ((GameCanvas.lastKey == -3 || GameCanvas.lastKey == 52) && level > 0) {
				level--;
			} else if ((GameCanvas.lastKey == -4 || GameCanvas.lastKey == 54) && level < 3) {
				level++;
			} else {
				return;
			}
			GameCanvas.volume = VOLUMES[level];
			SoundManager.setVolumes(GameCanvas.volume, GameCanvas.volume);
			replayPending();
			return;
		}
		String[] lines;
		if (state == 4) {
			battle.menuState.drawHelpScreenPlain();
			lines = TextBox.wrapText(HELP, '\n', 200);
		} else {
			battle.menuState.drawPlainPage();
			lines = TextBox.wrapText(INFO, '\n', 200);
		}
		for (int i = 0; i < lines.length; i++) {
			GraphicsUtil.drawBorderedString(g, lines[i], 20, 33 + 18 * i, 0, 16777215, 0);
		}
	}
}
