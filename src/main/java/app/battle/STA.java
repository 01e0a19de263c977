/*
 * The MIDlet entry point. startApp and the intro's finish both call startGame. The first call
 * creates the game canvas, shows it and runs it on a new thread. Later calls show the same canvas
 * again and call its showNotify. pauseApp passes the pause on as hideNotify.
 */
package app.battle;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class STA
  extends MIDlet
{
  public static STA instance = null;
  IntroCanvas gameCanvas;
  public static game.core.GameCanvas gameState = null;
  public static Display display = null;
  
  public void startApp()
  {
    startGame();
  }
  
  public void pauseApp()
  {
    if (gameState != null) {
      gameState.hideNotify();
    }
  }
  
  public void destroyApp(boolean unconditional) {}
  
  public void startGame()
  {
    if (gameState != null)
    {
      Display.getDisplay(this).setCurrent(gameState);
      gameState.showNotify();
      return;
    }
    // The intro canvas reference is dropped before the game canvas is first created.
    this.gameCanvas = null;
    instance = this;
    gameState = new game.core.GameCanvas();
    Display.getDisplay(this).setCurrent(gameState);
    new Thread(gameState).start();
  }
}
