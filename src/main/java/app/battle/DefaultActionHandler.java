/*
 * Provides noOp, which ignores all six arguments and always returns -2.
 */
package app.battle;

import game.core.GameCanvas;

public class DefaultActionHandler extends GameCanvas {
   public static int noOp(int mode, int x, int y, int width, int height, int anchor) {
      return -2;
   }
}
