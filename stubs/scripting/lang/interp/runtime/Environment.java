/*
 * Stand-in for the script engine's global environment, handing the work on to LuaJ: the
 * shared LuaJ Globals table.
 */
package scripting.lang.interp.runtime;

import org.luaj.vm2.Globals;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

import script.lua.vm.engine.Engine;
import script.vm.api.host.Args;
import script.vm.api.host.Callback;

public class Environment {

	public final Globals globals;

	public Environment(Globals globals) {
		this.globals = globals;
	}

	/** Registers fn as the global function name; the script resumes once the game lets it. */
	public void define(String name, final Callback fn) {
		globals.set(name, new VarArgFunction() {
			public Varargs invoke(Varargs args) {
				fn.onAction(new Args(args), args.narg());
				Engine.awaitGame();
				return NONE;
			}
		});
	}
}
