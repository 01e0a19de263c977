/*
 * Supplies image data for the effect sprite loader. Each picture slot gets one DataFile, made the
 * first time it is asked for and kept in a static array that every instance shares. The first
 * instance also creates the shared SpriteGroupCache over "effdata", with itself as the image
 * source.
 */
package app.battle;

import game.core.data.DataFile;
import game.engine.res.image.ImageSource;
import game.sprite.SpriteGroupCache;

public class EffectImageCache
  implements ImageSource
{
  public static SpriteGroupCache loader = null;
  public static DataFile[] images;
  
  public EffectImageCache()
  {
    if (loader == null) {
      loader = new SpriteGroupCache(this, "effdata", 40);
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
      // Indexes above 200 drop by 155, so 201 lands in slot 46. Slots above 45 load "eff0" + (slot
      // - 45), so slot 46 loads "eff01". Slots 40–45 load "ui0" + (slot - 40). Lower slots load
      // "npc" plus a two-digit index, so index 7 loads "npc07".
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
          // If creation fails, the error is printed and the slot stays null, so the next request
          // for that slot tries again.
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
    // Only picture class 3 is served.
    return null;
  }
}
