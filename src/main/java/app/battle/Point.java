package app.battle;

public class Point
{
  public int x = 0;
  public int y = 0;
  public int originX = 0;
  public int z = 0;
  
  public Point(int paramInt1, int paramInt2, int paramInt3)
  {
    this.x = paramInt1;
    this.y = paramInt2;
    this.originX = paramInt1;
    this.z = paramInt3;
  }
  
  public Point(int paramInt1, int paramInt2)
  {
    this.x = paramInt1;
    this.y = paramInt2;
    this.originX = paramInt1;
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
   * The copy takes the current x as its originX, so a moved point's originX is not carried over.
   */
  public Point copy()
  {
    return new Point(this.x, this.y, this.z);
  }
}
