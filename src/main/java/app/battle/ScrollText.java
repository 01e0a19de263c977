package app.battle;

class ScrollText
{
  private String text;
  private int posX;
  private int posY;
  private int step;
  private int color;
  public int count;
  
  public ScrollText(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.text = paramString;
    this.posX = paramInt1;
    this.posY = paramInt2;
    this.step = paramInt3;
    this.color = paramInt4;
    this.count = 0;
  }
  
  /**
   * Draws at the current position, then moves up by step, so count equals the number of frames
   * drawn.
   */
  public void drawStep()
  {
    game.core.GameCanvas.graphics.setColor(this.color);
    game.engine.util.GraphicsUtil.drawBorderedString(game.core.GameCanvas.graphics, this.text, MapRenderer.screenX(this.posX), MapRenderer.screenY(this.posY), 17, this.color, 0);
    this.posY -= this.step;
    this.count += 1;
  }
}
