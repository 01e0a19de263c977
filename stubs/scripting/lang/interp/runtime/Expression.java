/*
 * Stand-in for a parsed script chunk, handing the work on to LuaJ: the compiled closure.
 */
package scripting.lang.interp.runtime;

import org.luaj.vm2.LuaValue;

public class Expression {

	public final LuaValue chunk;

	public Expression(LuaValue chunk) {
		this.chunk = chunk;
	}
}
