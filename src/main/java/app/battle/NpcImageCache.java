/*
 * Works like the effect image cache, but over "loaddata". Its DataFile slots are lazily filled in
 * a static array shared by all instances. The first instance also creates the shared info Point at
 * (0, 40). releaseImages frees the loaded slots so that later requests load them again.
 */
package app.battle;

import game.core.data.DataFile;
import game.engine.res.image.ImageSource;
import game.sprite.SpriteGroupCache;

public class NpcImageCache
  implements ImageSource
{
  public static SpriteGroupCache loader = null;
  public static DataFile[] images;
  public static Point info;
  
  public NpcImageCache()
  {
    if (loader == null)
    {
      loader = new SpriteGroupCache(this, "loaddata", 40);
      info = new Point(0, 40);
    }
    if (images == null) {
      images = new DataFile[50];
    }
  }
  
  public DataFile getPart(int picClass, int index)
  {
    switch (picClass)
    {
    case 3: 
      // Indexes above 200 map to index - 155, so 210 uses slot 55, which loads "eff010". Slots
      // 40–45 load "ui0" names, and slots under 40 load "npc" names padded to two digits.
      int i = index > 200 ? index - 155 : index;
      if (images[i] == null)
      {
        String filename;
        if (i > 45)
        {
          filename = "eff0" + (i - 45);
        }
        else if (i >= 40)
        {
          filename = "ui0" + (i - 40);
        }
        else
        {
          filename = "npc" + (index < 10 ? "0" + index : index + "");
        }
        try
        {
          // A failed load prints the index and leaves the slot null, to be tried again on the next
          // call.
          images[i] = new DataFile(filename, true);
        }
        catch (Exception e)
        {
          System.out.println("create bin npc pic : " + index);
          e.printStackTrace();
        }
      }
      return images[i];
    }
    return null;
  }
  
  /**
   * Releases and clears every loaded slot, but keeps the array and the loader.
   */
  public static void releaseImages()
  {
    if (images != null)
    {
      for (int i = 0; i < images.length; i++) {
        if (images[i] != null)
        {
          images[i].release();
          images[i] = null;
        }
      }
    }
  }
}
