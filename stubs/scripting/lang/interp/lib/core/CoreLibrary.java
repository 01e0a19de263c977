/*
 * Stand-in for the script engine's core library, handing the work on to LuaJ: its base
 * library and its compiler.
 */
package scripting.lang.interp.lib.core;

import java.io.IOException;
import java.io.StringReader;

import org.luaj.vm2.LuaClosure;
import org.luaj.vm2.lib.BaseLib;

import script.lua.vm.engine.Engine;
import scripting.lang.interp.runtime.Environment;
import scripting.lang.interp.runtime.Expression;

public class CoreLibrary {

	public static void install(Engine engine) {
		engine.getEnvironment().globals.load(new BaseLib());
	}

	public static Expression parse(String code, String chunkName, Environment env) throws IOException {
		return new Expression(new LuaClosure(env.globals.compilePrototype(new StringReader(code), chunkName),
				env.globals));
	}
}
