/*
 * Script host callback that sets the engine to waiting only while ScriptRunner is running; it
 * returns 0 either way.
 */
package app.battle;

import script.vm.api.host.Args;
import script.vm.api.host.Callback;
import script.lua.vm.engine.Engine;

public class WaitCallback implements Callback {
   public int onAction(Args args, int code) {
      if(ScriptRunner.running) {
         Engine.setWaiting(true);
         return 0;
      } else {
         return 0;
      }
   }
}
