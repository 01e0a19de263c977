/*
 * Stand-in for the script engine's core library, handing the work on to LuaJ.
 */
package scripting.lang.interp.lib.core;

import java.io.IOException;

import script.lua.vm.engine.Engine;
import scripting.lang.interp.runtime.Environment;
import scripting.lang.interp.runtime.Expression;

public class CoreLibrary {

	public static void install(Engine engine) {
	}

	public static Expression parse(String code, String chunkName, Environment env) throws IOException {
		return null;
	}
}
