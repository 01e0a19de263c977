package app.battle;

import script.vm.api.host.Args;
import script.vm.api.host.Callback;
import script.vm.api.host.Engine;

public class ArgsCallback
  implements Callback
{
  /**
   * Replaces Globals.callArgs with the first paramInt args (empty when 0), then marks the engine
   * ready; always returns 0.
   */
  public int collectArgs(Args paramArgs, int paramInt)
  {
    Globals.callArgs = new Object[paramInt];
    for (int i = 0; i < paramInt; i++) {
      Globals.callArgs[i] = paramArgs.get(i);
    }
    Engine.setReady(true);
    return 0;
  }
}
