/*
 * Stand-in for the script engine's global environment, handing the work on to LuaJ.
 */
package scripting.lang.interp.runtime;

import script.vm.api.host.Callback;

public class Environment {

	public void define(String name, Callback fn) {
	}
}
