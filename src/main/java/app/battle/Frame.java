package app.battle;

/**
 * Stores the four values as given; nothing checks that width or height is positive.
 */
class Frame
{
  public int srcX;
  public int srcY;
  public int width;
  public int height;
  
  Frame(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.srcX = paramInt1;
    this.srcY = paramInt2;
    this.width = paramInt3;
    this.height = paramInt4;
  }
}
