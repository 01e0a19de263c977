/*
 * Draws battle map tiles, reading each tile's frame, sheet kind and draw flags from MapData and
 * its animation counters from the owning BattleScreen. paintCell drops unwalkable and kind-12
 * tiles, then drawMapTile fetches the sheet through getMapBin, swaps frames for a few animated
 * tiles and blits the result. Sheets sit in a static cache shared by all instances, which
 * initMapBins creates.
 */
package app.battle;

import game.core.data.DataFile;
import game.core.GameCanvas;
import game.engine.map.view.TileMapView;

public class MapRenderer extends TileMapView {
   private DataFile currentMap = null;
   public static DataFile mapData;
   public static DataFile[] mapBins;
   public BattleScreen game;

   private void clearHighlight() {
   }

   public void onTick(int ticks) {
      super.onTick(ticks);
      this.clearHighlight();
   }

   public void paintCell(int x, int y, int index, int layer) {
      // 不可通行或类型为12的方块忽略
      if(!MapData.walkable[index] || MapData.tileKind[index] == 12) {
         return;
      }

      // 普通方块绘制(Normal tile rendering)
      this.drawMapTile(x, y, index, layer);
   }

   // 地图方块绘制
   private void drawMapTile(int x, int y, int index, int layer) {
      // 低10位为帧号
      int frame = MapData.tileData[index] & 1023;
      // May load this kind's sheet file on first use.
      this.currentMap = this.getMapBin(2, MapData.tileKind[index]);

      // 判断是否是可视区域，非可视区域忽略处理
      if(this.isInView(x, y, this.currentMap.getFrameWidth(frame), this.currentMap.getFrameHeight(frame))) {
         if(this.game.tick10 < 5 && this.currentMap == this.getMapBin(2, 3) && frame == 1) {
            return;
         }

         // 按计数切换部分方块的动画帧
         if(this.game.tick4 < 2) {
            // On map bin 2, frame 15 becomes 16 at +2 x and +11 y; on map bin 3, frame 21 becomes
            // 22, and frame 24 becomes 23 at +4 y.
            if(this.currentMap == this.getMapBin(2, 2)) {
               if(frame == 15) {
                  ++frame;
                  x += 2;
                  y += 11;
               }
            } else if(this.currentMap == this.getMapBin(2, 3)) {
               if(frame == 21) {
                  ++frame;
               } else if(frame == 24) {
                  --frame;
                  y += 4;
               }
            }
         }

         if(this.game.tick10 < 5 && this.currentMap == this.getMapBin(2, 2) && frame == 17) {
            ++frame;
         }

         this.currentMap.getImage(frame);
         // Frames 15 and 16 of map bin 2, including a 15 already swapped to 16 above, are drawn
         // only when fieldOnlyFlag is set.
         if(!this.game.fieldOnlyFlag && this.currentMap == this.getMapBin(2, 2) && (frame == 15 || frame == 16)) {
            return;
         }

         // 绘制方块图像，第12~14位作为绘制参数
         GameCanvas.drawImage(this.currentMap.sheet, this.screenX(x), this.screenY(y), MapData.tileData[index] >> 12 & 7);
      }

   }

   public void resetDirtyTiles() {
      this.game.drawPlacementGrid();
   }

   public void markDirtyTiles() {
      this.game.drawSortedSprites();
   }

   public void onFocus(int position) {
   }

   /**
    * Type 2 caches the file named "map" plus a two-digit index, so 3 gives map03 and 11 gives
    * map11; a failed load prints the error and returns null. mapIndex must be under 12.
    */
   public DataFile getMapBin(int type, int mapIndex) {
      switch(type) {
      case 0:
      case 4:
      case 5:
         return mapData;
      case 2:
         if(mapBins[mapIndex] == null) {
            try {
               mapBins[mapIndex] = new DataFile("map" + (mapIndex < 10?"0" + mapIndex:mapIndex + ""), true);
            } catch (Exception e) {
               System.out.println("create bin map pic : " + mapIndex);
               e.printStackTrace();
            }
         }

         return mapBins[mapIndex];
      case 1:
      case 3:
      default:
         return null;
      }
   }

   public MapRenderer(BattleScreen game) {
      this.game = game;
   }

   /**
    * Keeps existing entries on repeat calls; exceptions are printed, not thrown.
    */
   public static void initMapBins() {
      try {
         if(mapData == null) {
            mapData = new DataFile("mapdata", 0, 0);
            mapData.load();
         }

         if(mapBins == null) {
            mapBins = new DataFile[12];
         }

      } catch (Exception e) {
         System.out.println("initMapBin error:mapdata");
      }
   }
}
