/*
 * Runs the game's frame loop on a full-screen canvas. run() asks for a repaint about every
 * GameConfig.frameDelay milliseconds until requestExit is called. Each paint() then picks one
 * path: the pause screen, the screen's onPause hook, a normal GameScreen frame, or a LoadingScreen
 * update, depending on hidden, suspended, loading and LoadingScreen.loadState. keyPressed and
 * keyReleased record key codes and set bit masks, and paint consumes and clears them frame by
 * frame. The static drawing helpers draw onto the Graphics that paint stores for the current
 * frame. loadGame fills the 361-byte save buffer that the save accessors read and write.
 */
package game.core;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import app.battle.GameConfig;
import app.battle.GameScreen;
import app.battle.LoadingScreen;
import app.battle.STA;

/**
 * 游戏画布
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Latest pressed key code. Each frame copies it into lastKey and resets it to noKey.
     */
    private static int currentKey;
    /**
     * Sentinel held by every key-code field while no key applies; code compares against it rather
     * than against zero.
     */
    private static int noKey;
    private static GameScreen screen;
    private static boolean playing;
    /**
     * Save buffer filled by loadGame and stored whole as record 1 by saveGame. Accessors index it
     * through the packed offsets described at getSaveBits.
     */
    private static byte[] saveData;
    private static boolean stopRequested;
    /**
     * Set by hideNotify and cleared by resume and setSuspended. The pause screen shows only while
     * this and suspended are both true.
     */
    private static boolean hidden;
    private static boolean suspended;
    private static boolean loading;

    public static int screenWidth;
    public static int tick;
    public static int pressedKey;
    public static int releasedKey;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public static boolean hasSave;
    /**
     * Bit per mapped key that stays set until paint handles a matching release bit.
     */
    public static int pressedKeys;
    public static Font font;
    public static int lineHeight;
    public static int pendingPresses;
    /**
     * Bits of keys released since the last normal game frame. paint applies them to pressedKeys
     * and then clears them.
     */
    public static int pendingReleases;
    public static int screenHeight;
    private static Random random;
    public static Graphics graphics;
    public static Scene music;
    /**
     * playMusic returns at once while this is 0. SoundManager writes it before each Scene load or
     * volume call.
     */
    public static int volume;
    /**
     * Snapshot of pendingPresses taken just before screen.paint, so the screen sees the presses
     * that arrived since the previous normal frame.
     */
    public static int heldKeys;
    public static int lastKey;
    /**
     * Frame counter that keyPressed resets to 0, so it counts frames since the last key press.
     */
    public static int frames;
    /**
     * Reusable Sprite for transformed drawing, created lazily with a 10x10 placeholder image on
     * the first paint.
     */
    private static Sprite bufferSprite;
    private static Image bufferImage;

    private Image backImage = null;
    private Graphics backGraphics = null;
    private Graphics frontGraphics = null;

    static {
        GameCanvas.font = Font.getFont(0, 0, 8);
        GameCanvas.lineHeight = 14;
        noKey = 268435455;
        GameCanvas.soundOn = false;
        GameCanvas.vibrateOn = false;
        GameCanvas.playing = false;
        GameCanvas.volume = 100;
        GameCanvas.hasSave = false;
        GameCanvas.tick = 0;
        GameCanvas.pendingPresses = 0;
        GameCanvas.pendingReleases = 0;
        GameCanvas.loading = false;
    }

    /**
     * Starts with suspended set, so a later hideNotify puts paint on the pause screen until key -6
     * resumes play.
     */
    public GameCanvas() {
        GameCanvas.screen = new GameScreen(this);
        GameCanvas.lastKey = GameCanvas.noKey;
        GameCanvas.pressedKey = GameCanvas.noKey;
        GameCanvas.releasedKey = GameCanvas.noKey;
        GameCanvas.currentKey = GameCanvas.noKey;
        GameCanvas.frames = 0;
        GameCanvas.heldKeys = 0;
        GameCanvas.pressedKeys = 0;
        GameCanvas.pendingPresses = 0;
        GameCanvas.pendingReleases = 0;
        GameCanvas.stopRequested = false;
        GameCanvas.random = new Random(System.currentTimeMillis());
        setSuspended(true);
        GameCanvas.screenWidth = getWidth();
        GameCanvas.screenHeight = getHeight();
    }

    /**
     * 停止游戏主循环
     */
    public static void requestExit() {
        GameCanvas.stopRequested = true;
    }

    /**
     * 游戏主循环
     */
    public synchronized void run() {
        try {
            while (!GameCanvas.stopRequested) {
                long target = System.currentTimeMillis() + GameConfig.frameDelay;
                repaint();
                notifyAll();
                while (target > System.currentTimeMillis()) {
                    try {
                        Thread.sleep(10L);
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached whenever the loop ends after requestExit, even if an exception broke it.
        STA.instance.notifyDestroyed();
    }

    /**
     * 显示通知
     */
    public void showNotify() {
    }

    /**
     * 恢复游戏
     */
    protected static void resume() {
        GameCanvas.hidden = false;
        if (GameCanvas.screen != null) {
            GameCanvas.screen.replayPending();
        }
    }

    /**
     * 设置暂停状态
     */
    public static void setSuspended(boolean flag) {
        GameCanvas.suspended = flag;
        GameCanvas.hidden = false;
    }

    /**
     * 隐藏通知
     */
    public void hideNotify() {
        if (GameCanvas.hidden) {
            return;
        }
        GameCanvas.hidden = true;
        if (GameCanvas.screen != null) {
            GameCanvas.screen.onHide();
        }
    }

    /**
     * 键盘按下
     */
    protected void keyPressed(int keyCode) {
        GameCanvas.currentKey = keyCode;
        GameCanvas.pressedKey = keyCode;
        GameCanvas.frames = 0;
        GameCanvas.screen.onKeyPressed(keyCode);
        int digit = GameCanvas.screen.keyToBit(keyCode);
        if (digit > -1) {
            // pendingPresses marks presses since the last game frame and is cleared every frame.
            // pressedKeys stays set until the matching release is handled. keyToBit returns -1
            // for unmapped keys, and only digits 0-19 are ever cleared.
            GameCanvas.pendingPresses |= 1 << digit;
            GameCanvas.pressedKeys |= 1 << digit;
        }
    }

    /**
     * 键盘释放
     */
    protected void keyReleased(int keyCode) {
        GameCanvas.releasedKey = keyCode;
        GameCanvas.screen.onKeyReleased(keyCode);
        int digit = GameCanvas.screen.keyToBit(keyCode);
        if (digit > -1) {
            GameCanvas.pendingReleases |= 1 << digit;
        }
    }

    /**
     * 更新游戏
     */
    private void updateGame() {
    }

    /**
     * 画HUD
     */
    private void drawHud() {
    }

    /**
     * 绘制屏幕
     */
    public void paint(Graphics g) {
        GameCanvas.graphics = g;

        if (bufferSprite == null) {
            bufferImage = Image.createImage(10, 10);
            bufferSprite = new Sprite(bufferImage);
        }
        updateGame();
        // Clips to a fixed 240 by 320 area rather than to screenWidth and screenHeight.
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.graphics.setFont(GameCanvas.font);

        // 如果在挂起状态且暂停，显示暂停屏幕
        if (GameCanvas.hidden && GameCanvas.suspended) {
            LoadingScreen.drawPause();
            // Only key code -6 leaves the pause screen. The key fields are cleared afterwards, so
            // the resuming key never reaches the game.
            if (GameCanvas.currentKey == -6) {
                resume();
            }
            GameCanvas.currentKey = GameCanvas.noKey;
            GameCanvas.releasedKey = GameCanvas.noKey;
            GameCanvas.pressedKey = GameCanvas.noKey;
            return;
        }

        // 如果在加载状态，调用screen更新
        if (GameCanvas.loading) {
            // In this branch and the loading-screen branch, pendingPresses and pendingReleases are
            // not cleared. Their bits build up until the next normal frame consumes them.
            GameCanvas.lastKey = GameCanvas.currentKey;
            GameCanvas.currentKey = GameCanvas.noKey;
            GameCanvas.screen.onPause();
            GameCanvas.frames++;
            if (GameCanvas.releasedKey != GameCanvas.noKey) {
                // When a release has arrived, pressedKey and releasedKey both return to noKey. The
                // pair is therefore visible for the one frame that handles the release.
                GameCanvas.pressedKey = (GameCanvas.releasedKey = GameCanvas.noKey);
            }
            return;
        }

        // 无加载任务时，执行普通游戏循环
        if (LoadingScreen.loadState < 0) {
            // Pending screen state is applied before the key snapshot, so screen.paint runs
            // against updated state.
            GameCanvas.screen.applyPendingState();
            GameCanvas.lastKey = GameCanvas.currentKey;
            GameCanvas.currentKey = GameCanvas.noKey;
            GameCanvas.heldKeys = GameCanvas.pendingPresses;
            // Clearing bits 0 to 19 one at a time has the same effect as masking pendingPresses
            // with ~0xFFFFF.
            for (int i = 0; i < 20; i++) {
                int mask = ~(1 << i);
                GameCanvas.pendingPresses &= mask;
            }
            GameCanvas.screen.paint(GameCanvas.graphics);
            GameCanvas.frames++;
            if (GameCanvas.releasedKey != GameCanvas.noKey) {
                GameCanvas.pressedKey = (GameCanvas.releasedKey = GameCanvas.noKey);
            }
            // Runs after screen.paint. A key pressed and released between two frames, for example
            // bit 3, still shows in both heldKeys and pressedKeys for that frame before both bits
            // are dropped here.
            for (int i = 0; i < 20; i++) {
                if ((GameCanvas.pendingReleases >> i & 1) > 0) {
                    int mask = ~(1 << i);
                    GameCanvas.pendingReleases &= mask;
                    GameCanvas.pressedKeys &= mask;
                }
            }
        } else {
            // 加载界面
            GameCanvas.lastKey = GameCanvas.currentKey;
            GameCanvas.currentKey = GameCanvas.noKey;
            try {
                // A loading failure is logged with the current loadState and does not stop the
                // frame.
                LoadingScreen.safeUpdate();
            } catch (Exception e) {
                Log.logMessage("Loading Err @ " + LoadingScreen.loadState);
                Log.logException(e);
            }
            if (GameCanvas.releasedKey != GameCanvas.noKey) {
                GameCanvas.pressedKey = (GameCanvas.releasedKey = GameCanvas.noKey);
            }
        }

        // 绘制HUD
        drawHud();
        // Cleared so nothing outside this call keeps the platform's Graphics.
        GameCanvas.graphics = null;
    }

    /**
     * 填充屏幕
     */
    public static void fillScreen(int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * 绘制精灵（带变换）
     */
    public static void drawSprite(Image img, int x, int y, int anchor, int transform) {
        if (transform == 0) {
            GameCanvas.graphics.drawImage(img, x, y, anchor);
        } else {
            int imgWidth = img.getWidth();
            int imgHeight = img.getHeight();
            int drawX = x;
            int drawY = y;

            // 处理x锚点
            switch (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) {
                case Graphics.HCENTER:
                    drawX = x - (imgWidth >> 1);
                    break;
                case Graphics.RIGHT:
                    drawX = x - imgWidth;
                    break;
                default:
                    break;
            }

            // 处理y锚点
            switch (anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) {
                case Graphics.VCENTER:
                    drawY = y - (imgHeight >> 1);
                    break;
                case Graphics.BOTTOM:
                    drawY = y - imgHeight;
                    break;
                default:
                    break;
            }

            // The frame size equals the image size, so the sprite shows the whole image as one
            // frame.
            GameCanvas.bufferSprite.setImage(img, imgWidth, imgHeight);
            GameCanvas.bufferSprite.setTransform(transform);
            GameCanvas.bufferSprite.setPosition(drawX, drawY);
            GameCanvas.bufferSprite.paint(GameCanvas.graphics);
            // Restoring the placeholder and transform 0 drops the sprite's reference to img and
            // leaves no transform set for the next call.
            GameCanvas.bufferSprite.setImage(GameCanvas.bufferImage, 10, 10);
            GameCanvas.bufferSprite.setTransform(0);
        }
    }

    /**
     * 绘制图片（带变换）
     */
    public static void drawImage(Image img, int x, int y, int transform) {
        drawSprite(img, x, y, Graphics.TOP | Graphics.LEFT, transform);
    }

    /**
     * 播放音乐
     */
    public static void playMusic(Scene scene, boolean loop) {
        if (GameCanvas.volume == 0) {
            return;
        }
        if (loop && GameCanvas.music != null && GameCanvas.music.player != null) {
            return;
        }
        stopMusic();
        try {
            if (scene == null) {
                return;
            }
            if (scene.load() && scene.play()) {
                GameCanvas.music = scene;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 停止音乐
     */
    public static void stopMusic() {
        if (GameCanvas.music != null) {
            try {
                GameCanvas.music.stop();
            } catch (Exception e) {
            }
            GameCanvas.music = null;
        }
        GameCanvas.playing = false;
    }

    /**
     * 生成随机数
     */
    public static int randomInt() {
        return Math.abs(GameCanvas.random.nextInt());
    }

    /**
     * 环形增量
     */
    public static int wrapIncrement(int value, int limit, boolean wrap) {
        if (++value >= limit) {
            value = wrap ? 0 : (limit - 1);
        }
        return value;
    }

    /**
     * 环形减量
     */
    public static int wrapDecrement(int value, int limit, boolean wrap) {
        if (--value < 0) {
            value = wrap ? (limit - 1) : 0;
        }
        return value;
    }

    /**
     * 保存游戏
     */
    public static void saveGame() {
        Log.logMessage("RMS ---- SaveFile ");
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("SanGuoTD_v1_v1_DEV", true);
            if (recordStore == null) {
                return;
            }
            recordStore.setRecord(1, GameCanvas.saveData, 0, GameCanvas.saveData.length);
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            Log.logException(e);
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e2) {
            }
        }
        recordStore = null;
        Log.logMessage("RMS ---- SaveFile END");
    }

    /**
     * 加载游戏
     */
    public static void loadGame() {
        Log.logMessage("RMS ---- LoadData");
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("SanGuoTD_v1_v1_DEV", true);
            if (recordStore == null) {
                return;
            }
            if (recordStore.getNumRecords() == 0) {
                Log.logMessage("RMS ---- LoadData: FirstRun");
                GameCanvas.hasSave = false;
                GameCanvas.saveData = null;
                GameCanvas.saveData = new byte[361];
                recordStore.addRecord(GameCanvas.saveData, 0, GameCanvas.saveData.length);
            } else {
                GameCanvas.hasSave = true;
                GameCanvas.saveData = null;
                GameCanvas.saveData = recordStore.getRecord(1);
            }
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            Log.logException(e);
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e2) {
            }
        }
        recordStore = null;
        Log.logMessage("RMS ---- LoadData END");
    }

    /**
     * 获取存档字节
     */
    public static byte getSaveByte(int offset) {
        int index = offset >> 4;
        if (index < 361) {
            return GameCanvas.saveData[index];
        }
        return 0;
    }

    /**
     * 获取存档位
     */
    public static int getSaveBits(int param, int base) {
        int result = 0;
        int length = param & 15;
        int index = (param >> 4) + base * length;
        if (index >= 361) {
            return 0;
        }
        int offset = 0;
        while (index < 361 && offset < length) {
            result |= (0xFF & GameCanvas.saveData[index]) << (offset << 3);
            offset++;
            index++;
        }
        return result;
    }

    /**
     * 设置存档字节
     */
    public static void setSaveByte(byte value, int offset) {
        int index = offset >> 4;
        if (index < 361) {
            GameCanvas.saveData[index] = value;
        }
    }

    /**
     * 设置存档位
     */
    public static void setSaveBits(int value, int param, int base) {
        int length = param & 15;
        int index = (param >> 4) + base * length;
        if (index >= 361) {
            return;
        }
        int offset = 0;
        while (index < 361 && offset < length) {
            GameCanvas.saveData[index] = (byte) (0xFF & value);
            offset++;
            index++;
            value >>= 8;
        }
    }
}
