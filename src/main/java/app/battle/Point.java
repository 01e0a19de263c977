/*
 * A mutable 3D coordinate. originX remembers the x given at construction, and z defaults to 0.
 */
package app.battle;

public class Point
{
  public int x = 0;
  public int y = 0;
  public int originX = 0;
  public int z = 0;
  
  public Point(int x, int y, int z)
  {
    this.x = x;
    this.y = y;
    this.originX = x;
    this.z = z;
  }
  
  public Point(int x, int y)
  {
    this.x = x;
    this.y = y;
    this.originX = x;
    this.z = 0;
  }
  
  public Point()
  {
    this.x = 0;
    this.y = 0;
    this.originX = 0;
    this.z = 0;
  }
  
  /**
   * The copy is built from the current x, so its originX is this point's current x, not this
   * point's originX.
   */
  public Point copy()
  {
    return new Point(this.x, this.y, this.z);
  }
}
