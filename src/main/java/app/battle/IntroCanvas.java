/*
 * Runs the intro on its own thread. It shows the splash for two seconds, then shows a waiting
 * screen until the left or right key picks a volume of 30 or 0. Next it plays a scripted sequence
 * of frames with music. Each script row names sprites for three lanes and gives a delay. When the
 * sequence ends or an exception stops it, the images are dropped, the music stops and control
 * passes to the midlet's startGame. The static flags link the key handler, paint and run.
 * hideNotify swaps in a pause screen that lasts until the left key is pressed.
 */
package app.battle;

import game.core.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroCanvas
  extends Canvas
  implements Runnable
{
  private STA midlet;
  public static boolean paused = false;
  private static boolean running = true;
  
  // value of running when the class was loaded
  private static final boolean runningAtInit = running;
  public static boolean loopActive = true;
  public static boolean splashing = true;
  private Image splashImage;
  private Image bottomImage;
  int leftKey;
  int rightKey;
  private volatile Thread thread;
  long lastFrameTime = 0L;
  public static int frameDelay = 70;
  
  public void keyPressed(int paramInt)
  {
    // While hidden, every key but the left one is ignored. The left key resumes the intro.
    if (hidden)
    {
      if (paramInt == this.leftKey) {
        hidden = false;
      }
      return;
    }
    // On the waiting screen the left key sets volume 30 and the right key sets volume 0. Both
    // clear running, which ends the waiting loop in run and starts the frame sequence. paused
    // records which key was chosen.
    if ((running) && 
      (paramInt == this.leftKey))
    {
      paused = true;
      game.core.GameCanvas.volume = 30;
      loopActive = true;
      running = false;
      return;
    }
    if ((running) && (paramInt == this.rightKey))
    {
      paused = false;
      game.core.GameCanvas.volume = 0;
      loopActive = true;
      running = false;
    }
  }
  
  public void keyReleased(int paramInt) {}
  
  public void pointerPressed(int paramInt1, int paramInt2) {}
  
  public void pointerReleased(int paramInt1, int paramInt2) {}
  
  /**
   * Paint checks its states in order: pause screen, splash, waiting screen, frame sequence, and a
   * black screen once the sequence is over.
   */
  public void paint(Graphics paramGraphics)
  {
    if (hidden)
    {
      drawPaused(paramGraphics);
      return;
    }
    paramGraphics.setClip(0, 0, 240, 320);
    if (splashing)
    {
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, 240, 320);
      paramGraphics.drawImage(this.splashImage, 0, 0, 20);
      return;
    }
    if (running)
    {
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, 240, 320);
      paramGraphics.drawImage(this.splashImage, 0, 0, 20);
      // Anchor 36 is BOTTOM | LEFT, so the bottom image sits on the screen's lower edge at y 320.
      paramGraphics.drawImage(this.bottomImage, 0, 320, 36);
      return;
    }
    if (loopActive)
    {
      drawFrame(paramGraphics);
    }
    else
    {
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, paramGraphics.getClipWidth(), paramGraphics.getClipHeight());
    }
  }
  
  /**
   * Only clears the thread reference. It does not interrupt the thread.
   */
  public synchronized void stopThread()
  {
    if (this.thread != null) {
      this.thread = null;
    }
  }
  
  public void run()
  {
    try
    {
      if (splashing)
      {
        repaint();
        Thread.sleep(2000L);
        splashing = false;
      }
      while (running)
      {
        repaint();
        Thread.sleep(200L);
      }
      while (loopActive)
      {
        // spin while the canvas is hidden
        if (hidden) {
          continue;
        }
        // Music starts only on the first frame of the sequence.
        if (frameIndex == 0) {
          updateScene();
        }
        repaint();
        // Column 6 of each script row holds that frame's delay in milliseconds. The code below
        // then pads the time since the previous frame up to frameDelay: if 40 ms have passed, it
        // sleeps another 30 with the default of 70.
        Thread.sleep(this.script[frameIndex][6]);
        frameIndex += 1;
        if (this.lastFrameTime == 0L)
        {
          this.lastFrameTime = System.currentTimeMillis();
        }
        else
        {
          long l = System.currentTimeMillis() - this.lastFrameTime;
          if (l < frameDelay) {
            Thread.sleep(frameDelay - l);
          }
          this.lastFrameTime = System.currentTimeMillis();
        }
        if (frameIndex >= this.script.length) {
          loopActive = false;
        }
      }
      return;
    }
    catch (Exception localException) {}finally
    {
      stopThread();
      releaseResources();
      this.midlet.startGame();
    }
  }
  
  public void updateScene()
  {
    // Music plays only if running was true when the class loaded. Clearing running later by key
    // does not affect this.
    if (!runningAtInit) {
      return;
    }
    game.core.GameCanvas.playMusic(this.scene, false);
  }
  
  /**
   * Expects frames to be set, since its slots are cleared one by one before the array is dropped.
   */
  public void releaseResources()
  {
    this.splashImage = null;
    this.bottomImage = null;
    this.hudImage = null;
    for (int i = 0; i < this.frames.length; i++) {
      this.frames[i] = null;
    }
    this.frames = null;
    this.bgImage = null;
    this.fgImage = null;
    game.core.GameCanvas.stopMusic();
    this.scene = null;
  }
  
  Image bgImage;
  Image fgImage;
  Scene scene;
  Image hudImage;
  Image[] frames;
  public static int frameIndex = 0;
  int[] laneX;
  int[] laneY;
  int[][] script;
  
  public void drawFrame(Graphics paramGraphics)
  {
    paramGraphics.setClip(0, 0, paramGraphics.getClipWidth(), paramGraphics.getClipHeight());
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, paramGraphics.getClipWidth(), paramGraphics.getClipHeight());
    paramGraphics.drawImage(this.hudImage, 0, 0, 0);
    for (int i = 0; i < 3; i++) {
      // Columns 0–5 hold three (sprite, y) pairs, one per lane, and a sprite of -1 leaves that
      // lane empty. Sprites 3 and 4 are drawn at the x of lane 0 and lane 2. Every sprite is drawn
      // at y 154 or 155, centred.
      if (this.script[frameIndex][i * 2] != -1)
      {
        int j = this.laneX[i];
        if (this.script[frameIndex][i * 2] == 3) {
          j = this.laneX[0];
        } else if (this.script[frameIndex][i * 2] == 4) {
          j = this.laneX[2];
        }
        // Sprite 5 matches its y value against laneY and draws the background image, frame 5 or
        // the foreground image. Lanes 1 and 2 are shifted one pixel left.
        if (this.script[frameIndex][i * 2] == 5)
        {
          int[] arrayOfInt = { 0, -1, -1 };
          if (this.script[frameIndex][i * 2 + 1] == this.laneY[0]) {
            paramGraphics.drawImage(this.bgImage, j + arrayOfInt[i], 154, 1 | 0x2);
          } else if (this.script[frameIndex][i * 2 + 1] == this.laneY[1]) {
            paramGraphics.drawImage(this.frames[this.script[frameIndex][(i * 2)]], j, 154, 3);
          } else if (this.script[frameIndex][i * 2 + 1] == this.laneY[2]) {
            paramGraphics.drawImage(this.fgImage, j + arrayOfInt[i], 155, 1 | 0x2);
          }
        }
        else
        {
          paramGraphics.drawImage(this.frames[this.script[frameIndex][(i * 2)]], j, 154, 3);
        }
      }
    }
  }
  
  public void drawPaused(Graphics paramGraphics)
  {
    paramGraphics.setFont(game.core.GameCanvas.font);
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 240, 320);
    paramGraphics.setColor(16777215);
    paramGraphics.drawString("游戏暂停中...", 120, 150, 1 | 0x10);
    // Anchor 4 | 0x20 is LEFT | BOTTOM, which puts the resume label in the bottom-left corner.
    paramGraphics.drawString("继续游戏", 1, 319, 4 | 0x20);
  }
  
  public void hideNotify()
  {
    // paint now shows the pause screen, and the run loop stalls until the left key clears this
    // flag.
    hidden = true;
  }
  
  private static volatile boolean hidden = false;
}
