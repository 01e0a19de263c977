package app.battle;

import game.core.data.DataFile;
import game.engine.res.image.ImageSource;
import game.sprite.SpriteGroupCache;

public class EffectImageCache
  implements ImageSource
{
  public static SpriteGroupCache loader = null;
  public static DataFile[] images;
  
  /**
   * Only the first instance creates the static loader and slots; later instances share them.
   */
  public EffectImageCache()
  {
    if (loader == null) {
      loader = new SpriteGroupCache(this, "effdata", 40);
    }
    if (images == null) {
      images = new DataFile[50];
    }
  }
  
  public DataFile getPart(int paramInt1, int paramInt2)
  {
    switch (paramInt1)
    {
    case 3: 
      // Same mapping as the npc cache: ids above 200 shift down by 155, e.g. 201 becomes slot 46.
      int i = paramInt2 > 200 ? paramInt2 - 155 : paramInt2;
      if (images[i] == null)
      {
        String str;
        if (i > 45)
        {
          str = "eff0" + (i - 45);
        }
        else if (i >= 40)
        {
          str = "ui0" + (i - 40);
        }
        else
        {
          str = "npc" + (paramInt2 < 10 ? "0" + paramInt2 : paramInt2 + "");
        }
        try
        {
          images[i] = new DataFile(str, true);
        }
        catch (Exception localException)
        {
          System.out.println("create bin npc pic : " + paramInt2);
          localException.printStackTrace();
        }
      }
      return images[i];
    }
    return null;
  }
}
