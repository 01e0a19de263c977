/*
 * Loads picture data files on demand for picture class 3 and caches them in a static array of 50
 * slots. The array and a sprite group cache are shared by every instance, and the first instance
 * creates them. releaseAll frees each loaded file and empties its slot.
 */
package app.battle;

import game.core.data.DataFile;
import game.sprite.SpriteGroupCache;
import game.engine.res.image.ImageSource;

public class SpriteProvider implements ImageSource 
{
	public SpriteProvider()
	{
		if(cache==null)
			cache = new SpriteGroupCache(this,"opendata",40);
		if(pictures==null)
			pictures=new DataFile[50];
	}
	public static SpriteGroupCache cache=null;
	@Override
	public DataFile getPart(int picClass, int index) 
	{
		switch(picClass)
		{
		case 3:
			// indices above 200 map onto the slots from 46 up
			int slot = (index>200) ? index-155 : index;
			if(pictures[slot]==null)
			{
				String filename;
				if(slot>45)
					filename = "eff0"+(slot-45);
				else if (slot>=40)
					filename = "ui0"+(slot-40);
				else
					filename = "npc"+((index<10)?"0"+index:index+"");	
				
				try
				{
					pictures[slot]=new DataFile(filename,true);
				}
				catch (Exception e)
				{
					System.out.println("create bin npc pic : " + index);
					e.printStackTrace();
				}
			}
			return pictures[slot];
		}
		return null;
	}
	
	public static DataFile[] pictures;
	
	public static void releaseAll() {
		if (pictures!=null)
		{
			for(int i=0;i<pictures.length;i++)
			{
				if(pictures[i]!=null)
				{
					// Cleared slots are reloaded by the next getPart call.
					pictures[i].release();
					pictures[i]=null;
				}
			}
		}
	}

}
