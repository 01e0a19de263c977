package app.battle;

import script.vm.api.host.Args;
import script.vm.api.host.Callback;
import script.lua.vm.engine.Engine;

public class ArgsCallback
  implements Callback
{
  /**
   * Replaces BattleScreen.luaArgs with the first argc args (empty when 0), then marks the engine
   * ready; always returns 0.
   */
  public int onAction(Args args, int argc)
  {
    BattleScreen.luaArgs = new Object[argc];
    for (int i = 0; i < argc; i++) {
      BattleScreen.luaArgs[i] = args.get(i);
    }
    Engine.setBlocked(true);
    return 0;
  }
}
