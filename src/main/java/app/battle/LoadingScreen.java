/*
 * Drives the startup and loading screens from static state shared with GameScreen. updateStage
 * shows the startup images, asks for a sound choice by key and then moves to state 5. In state 5,
 * onLoadStart loads the "load" image set. Each onLoadUpdate then draws either an animated logo or
 * a progress bar, and the bar's updates start background load steps one after another through
 * LoadThread. When progress passes 120, the state changes to 0. State 1 draws a block-wipe
 * transition that also ends in state 0.
 */
package app.battle;

import game.core.LoadThread;
import game.core.Log;
import game.core.data.DataFile;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen
{
  private static GameScreen owner;
  private static DataFile loadingImage = null;
  private int tick = 0;
  private int phase = 0;
  public static int loadState = 0;
  
  public LoadingScreen(GameScreen owner)
  {
    // owner is static, so the latest constructed screen replaces it for all static methods.
    this.owner = owner;
  }
  
  /**
   * Each packed value holds an x offset in its low 16 bits and a y offset in the high bits. A
   * value of 0x0005000A would place a part at x + 10, y + 5 from the base point (58, 82).
   */
  private int[] positionsA = { 5898289, 2293861, 1835040, 4259920 };
  private int[] positionsB = { 5374004, 2424927, 2293796, 4259913 };
  /**
   * In each step mask, bits 0–3 say which of four parts to draw. Bits 4–7 pick image 0 or 1 for
   * each part. Bits 8–11 pick positionsA or positionsB. Bits 12–19 hold a 2-bit selector per part
   * for a nibble of paletteBits.
   */
  private int[] stepMasks = { 360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575 };
  private int[] imagePositions = { 3801145, 3932220, 5111869, 2752585, 2490440 };
  private int paletteBits = 12816;
  public static String message = "";
  
  public void onLoadStart()
  {
    switch (GameScreen.state)
    {
    case 5: 
      Log.logMessageWithLevel("Change to loading.", (byte)1);
      
      this.tick = 0;
      this.phase = 1;
      try
      {
        loadingImage = new DataFile("load", 8, 5);
        // A failed image load is ignored here.
        loadingImage.load();
      }
      catch (Exception e) {}
      // A negative tick gives two black frames before drawing starts, and progress starts at -1
      // for advanceLoading.
      this.tick = -2;
      progress = -1;
    }
  }
  
  public void onLoadUpdate()
  {
    switch (GameScreen.state)
    {
    case 5: 
      drawProgress(game.core.GameCanvas.graphics);
      break;
    case 1: 
      drawFade();
    }
  }
  
  /**
   * Uses lastState, so the loading image is released only when leaving state 5, then a collection
   * is requested.
   */
  public void onLoadEnd()
  {
    switch (GameScreen.lastState)
    {
    case 5: 
      loadingImage.release();
      loadingImage = null;
      System.gc();
    }
  }
  
  private void drawProgress(Graphics g)
  {
    int i = 58;
    int j = 82;
    int k = 3;
    int m;
    if (this.tick < 0)
    {
      game.core.GameCanvas.fillScreen(0);
      this.tick += 1;
      return;
    }
    if (this.phase == 0)
    {
      game.core.GameCanvas.fillScreen(0);
      // With k = 3 this covers ticks 0–21, indexing stepMasks entries 0–7.
      if (this.tick < 8 * k - (k - 1))
      {
        for (m = 0; m < 4; m++) {
          if ((this.stepMasks[(this.tick / k)] >> m & 0x1) != 0)
          {
            // The palette is the selected 4-bit nibble of paletteBits plus
            // GameScreen.paletteOffset.
            loadingImage.getEffectImage(this.stepMasks[(this.tick / k)] >> 4 + m & 0x1, (byte)((this.paletteBits >> (this.stepMasks[(this.tick / k)] >> 12 + (m << 1) & 0x3) * 4 & 0xF) + GameScreen.paletteOffset));
                      
            int n = (this.stepMasks[(this.tick / k)] >> 8 + m & 0x1) == 0 ? this.positionsA[m] : this.positionsB[m];
            g.drawImage(loadingImage.sheet, i + (n & 0xFFFF), j + (n >> 16) & 0xFFFF, Graphics.HCENTER | Graphics.VCENTER);
          }
        }
      }
      else
      {
        loadingImage.getImage(2);
        g.drawImage(loadingImage.sheet, i + (this.imagePositions[0] & 0xFFFF), j + (this.imagePositions[0] >> 16 & 0xFFFF), Graphics.HCENTER | Graphics.VCENTER);
        if (this.tick <= 8 * k - 2) {
          game.core.GameCanvas.fillScreen(16777215);
        }
        if (this.tick > 8 * k - 2)
        {
          // Alternates images 5 and 6 every 3 ticks; imagePositions index m-2 is 3 or 4.
          m = this.tick / k % 2 == 0 ? 5 : 6;
          
          loadingImage.getImage(m + 0);
          g.drawImage(loadingImage.sheet, i + (this.imagePositions[(m - 2)] & 0xFFFF), j + (this.imagePositions[(m - 2)] >> 16 & 0xFFFF), Graphics.HCENTER | Graphics.VCENTER);
          loadingImage.getImage(3);
          g.drawImage(loadingImage.sheet, i + (this.imagePositions[1] & 0xFFFF), j + (this.imagePositions[1] >> 16 & 0xFFFF), Graphics.HCENTER | Graphics.VCENTER);
          loadingImage.getImage(4);
          g.drawImage(loadingImage.sheet, i + (this.imagePositions[2] & 0xFFFF), j + (this.imagePositions[2] >> 16 & 0xFFFF), Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      this.tick += 1;
      // After tick passes 36 (12 × 3), the logo ends and the progress bar phase starts from tick
      // 0.
      if (this.tick > 12 * k)
      {
        this.tick = 0;
        this.phase = 1;
      }
    }
    else
    {
      game.core.GameCanvas.fillScreen(0);
      m = 100;
      j += 134;
      game.core.GameCanvas.graphics.setColor(598825);
      // The bar is 100 px wide, centred at x 70, at y 216 (82 + 134).
      game.core.GameCanvas.graphics.fillRect(240 - m >> 1, j, m, 4);
      game.core.GameCanvas.graphics.setColor(281460);
      game.core.GameCanvas.graphics.drawRect((240 - m >> 1) - 1, j - 1, m + 2, 6);
      game.core.GameCanvas.graphics.setColor(3066306);
      
      // The fill width clamps progress to 1–100. Progress 45 fills 45 px, and progress 120 still
      // fills only 100.
      int n = progress;
      if (n <= 0) {
        n = 1;
      }
      if (n > 100) {
        n = 100;
      }
      game.core.GameCanvas.graphics.fillRect(240 - m >> 1, j, m * n / 100, 5);
      
      game.core.GameCanvas.graphics.setColor(1278093);
      game.core.GameCanvas.graphics.fillRect(240 - m >> 1, j + 3, m * n / 100, 2);
      
      advanceLoading();
    }
  }
  
  public static void drawPause()
  {
    game.core.GameCanvas.graphics.setColor(0);
    game.core.GameCanvas.graphics.fillRect(0, 0, 240, 320);
    game.core.GameCanvas.graphics.setColor(16777215);
    Globals.textRenderer.drawText(game.core.GameCanvas.graphics, "游戏暂停中...", 120, 151, Graphics.HCENTER | Graphics.TOP);
    GameScreen.drawStatusText("继续游戏", 1048575);
  }
  
  private void drawFade()
  {
    game.core.GameCanvas.fillScreen(16777215);
    game.core.GameCanvas.graphics.setColor(0);
    int i = 1;
    for (int j = 0; j < 9; j++) {
      for (int k = 0; k < 11; k++)
      {
        // Every cell is a 30×32 box, and each rectangle is centred in its cell. Its size shrinks
        // as phase grows, and cells with a smaller j + k vanish first. The last cell (8, 10)
        // vanishes at phase 52, and no rectangle drawn leaves i at 1, which changes the state.
        int m = j + k + 30 - this.phase + 3;
        int n = j + k + 32 - this.phase + 3;
        if ((m >= 0) && (n >= 0))
        {
          if (m > 30) {
            m = 30;
          }
          if (n > 32) {
            n = 32;
          }
          game.core.GameCanvas.graphics.fillRect(j * 30 + (30 - m >> 1), k * 32 + (32 - n >> 1), m, n);
          
          i = 0;
        }
      }
    }
    this.phase += 1;
    if (i != 0) {
      owner.changeState(0);
    }
  }
  
  private static int target = 0;
  private static boolean finished = true;
  private static LoadThread loadThread;
  private static int progress = 0;
  
  /**
   * Records the step and clears finished before starting the thread, so advanceLoading waits for
   * this step.
   */
  public static synchronized void beginLoad(int step)
  {
    target = step;
    finished = false;
    loadThread = new LoadThread();
    new Thread(loadThread).start();
  }
  
  /**
   * Sets finished, runs the owner's follow-up for the step and resets target to -1.
   */
  public static synchronized void endLoad()
  {
    finished = true;
    owner.afterLoadStep(target);
    target = -1;
    loadThread = null;
  }
  
  /**
   * Runs the current step unless loadState is below -1, as it is after loading ends at -100. In
   * that case the step is handed to GameScreen.skipLoad. Errors are logged and not thrown.
   */
  public static final synchronized void runLoad()
  {
    if (loadState >= -1) {
      try
      {
        owner.runLoadStep(target);
      }
      catch (Exception e)
      {
        Log.logMessageWithLevel("loading err in loadByThread!!!" + e.getMessage(), (byte)3);
      }
    } else {
      GameScreen.skipLoad(target);
    }
  }
  
  /**
   * Runs only on even frames. Progress goes -1, 4, 9, 14 and so on, so even values start a step
   * and the odd value after each waits until finished is set. The last step starts at 114. At 119
   * it waits, then progress moves to 124, and the next call changes the state to 0.
   */
  private static void advanceLoading()
  {
    if (GameScreen.frame % 2 == 0) {
      try
      {
        if (progress % 2 == 0) {
          beginLoad(progress);
        } else if (!finished) {
          return;
        }
      }
      catch (Exception e)
      {
        Log.logTaggedWithLevel("loading err:", e.getMessage(), (byte)3);
      }
    }
    if (progress >= 120)
    {
      owner.changeState(0);
      loadState = -100;
    }
    if (GameScreen.frame % 2 == 0) {
      progress += 5;
    }
  }
  
  private static int stage;
  
  /**
   * Errors, such as a failed image read, are logged with loadState. stage is left unchanged, so
   * the next call repeats that stage.
   */
  public static void safeUpdate()
  {
    try
    {
      updateStage();
    }
    catch (Exception e)
    {
      Log.logMessageWithLevel("Loading Err @ " + loadState, (byte)3);
      Log.logExceptionWithLevel(e, (byte)3);
    }
  }
  
  private static Image imgA;
  private static Image imgB;
  private static Image imgC;
  private static Image imgD;
  private static int counter;
  private static int pending = 0;
  
  private static void updateStage()
    throws IOException
  {
    game.core.GameCanvas.fillScreen(0);
    switch (stage)
    {
    case 0: 
      imgC = Image.createImage("/tbm/1.png");
      imgD = Image.createImage("/tbm/2.png");
      imgA = Image.createImage("/tbm/3.png");
      imgB = Image.createImage("/tbm/4.png");
      stage = 1;
      break;
    case 1: 
      game.core.GameCanvas.graphics.drawImage(imgC, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      game.core.GameCanvas.graphics.drawImage(imgB, 120, 320, Graphics.HCENTER | Graphics.BOTTOM);
      // Key -7 picks volume 0, and keys 53, -6 and -5 pick volume 30. Any other key leaves stage 1
      // waiting.
      switch (game.core.GameCanvas.lastKey)
      {
      case -7: 
        System.out.println("222222222222222");
        game.core.GameCanvas.volume = 0;
        stage = 2;
        break;
      case 53: 
      case -6: 
      case -5: 
        System.out.println("111111111111111");
        game.core.GameCanvas.volume = 30;
        stage = 2;
      }
      break;
    case 2: 
      game.core.GameCanvas.graphics.drawImage(imgD, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      counter += 1;
      // counter must exceed 20, so each image stays for 21 updates.
      if (counter > 20)
      {
        counter = 0;
        stage = 4;
      }
      break;
    case 4: 
      game.core.GameCanvas.fillScreen(16777215);
      game.core.GameCanvas.graphics.drawImage(imgA, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      counter += 1;
      if (counter > 20)
      {
        counter = 0;
        // The startup images are dropped before switching to state 5. loadState becomes -1, which
        // lets runLoad run its steps.
        imgC = null;
        imgD = null;
        imgA = null;
        imgB = null;
        System.gc();
        owner.changeState(5);
        loadState = -1;
      }
      break;
    }
  }
}
