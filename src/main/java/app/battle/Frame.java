/*
 * Holds one source rectangle: its top-left x and y, its width and its height.
 */
package app.battle;

class Frame
{
  public int srcX;
  public int srcY;
  public int width;
  public int height;
  
  Frame(int srcX, int srcY, int width, int height)
  {
    this.srcX = srcX;
    this.srcY = srcY;
    this.width = width;
    this.height = height;
  }
}
