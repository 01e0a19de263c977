package app.battle;

import script.runtime.core.api.Args;
import script.runtime.core.api.Callback;
import script.runtime.core.api.Engine;

public class MusicToggleListener implements Callback {
   /**
    * Pauses the engine only while a script runs; always returns 0.
    */
   public int onAction(Args args, int code) {
      if(ScriptRunner.running) {
         Engine.setPaused(true);
         return 0;
      } else {
         return 0;
      }
   }
}
