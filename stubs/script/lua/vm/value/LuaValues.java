/*
 * Stand-in for the script engine's value conversions, handing the work on to LuaJ.
 */
package script.lua.vm.value;

public class LuaValues {

	public static Integer toInteger(Object o) {
		return null;
	}

	public static String toText(Object o) {
		return null;
	}
}
