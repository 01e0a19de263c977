/*
 * Stand-in for the script engine's host-function interface, handing the work on to LuaJ
 * (Environment.define wraps it in a LuaJ function).
 */
package script.vm.api.host;

public interface Callback {

	/** Runs the host function on argc arguments; returns the number of results. */
	int onAction(Args args, int argc);
}
