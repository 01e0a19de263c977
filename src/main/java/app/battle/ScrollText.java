/*
 * A floating text label in map coordinates, drawn with a border after MapRenderer converts it to
 * screen coordinates. Each draw moves it up by step. count tracks the number of draws, so a caller
 * can expire the label.
 */
package app.battle;

import javax.microedition.lcdui.Graphics;

class ScrollText
{
  private String text;
  private int posX;
  private int posY;
  private int step;
  private int color;
  public int count;
  
  public ScrollText(String text, int posX, int posY, int step, int color)
  {
    this.text = text;
    this.posX = posX;
    this.posY = posY;
    this.step = step;
    this.color = color;
    this.count = 0;
  }
  
  public void drawStep()
  {
    game.core.GameCanvas.graphics.setColor(this.color);
    game.engine.util.GraphicsUtil.drawBorderedString(game.core.GameCanvas.graphics, this.text, MapRenderer.screenX(this.posX), MapRenderer.screenY(this.posY), Graphics.TOP | Graphics.HCENTER, this.color, 0);
    // posY is in map units, so a step of 2 moves the label up two map units per call.
    this.posY -= this.step;
    this.count += 1;
  }
}
