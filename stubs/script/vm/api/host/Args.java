/*
 * Stand-in for the script engine's argument list, handing the work on to LuaJ: the call's
 * Varargs, read as Java values.
 */
package script.vm.api.host;

import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

public class Args {

	private final Object[] values;

	/** Converts all arguments up front, so that get() is quick while DO publishes them. */
	public Args(Varargs args) {
		values = new Object[args.narg()];
		for (int i = 0; i < values.length; i++) {
			values[i] = CoerceLuaToJava.coerce(args.arg(i + 1), Object.class);
		}
	}

	/** Argument i from 0: numbers as Integer or Double, strings, Boolean, nil as null. */
	public Object get(int i) {
		return values[i];
	}
}
