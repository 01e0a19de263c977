package app.battle;

import script.vm.api.host.Args;
import script.vm.api.host.Callback;
import script.lua.vm.engine.Engine;

public class ArgsCallback
  implements Callback
{
  /**
   * Replaces BattleScreen.luaArgs with the first paramInt args (empty when 0), then marks the engine
   * ready; always returns 0.
   */
  public int onAction(Args paramArgs, int paramInt)
  {
    BattleScreen.luaArgs = new Object[paramInt];
    for (int i = 0; i < paramInt; i++) {
      BattleScreen.luaArgs[i] = paramArgs.get(i);
    }
    Engine.setBlocked(true);
    return 0;
  }
}
