/*
 * Stand-in for the script engine's value conversions, handing the work on to LuaJ.
 */
package script.lua.vm.value;

import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public class LuaValues {

	/** A script number (or numeric string) as an Integer; null stays null. */
	public static Integer toInteger(Object o) {
		return o == null ? null : Integer.valueOf(CoerceJavaToLua.coerce(o).checkint());
	}

	public static String toText(Object o) {
		return CoerceJavaToLua.coerce(o).tojstring();
	}
}
