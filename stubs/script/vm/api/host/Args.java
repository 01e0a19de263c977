/*
 * Stand-in for the script engine's argument list, handing the work on to LuaJ.
 */
package script.vm.api.host;

public class Args {

	public Object get(int i) {
		return null;
	}
}
