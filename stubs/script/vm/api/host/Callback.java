/*
 * Stand-in for the script engine's host-function interface, handing the work on to LuaJ.
 */
package script.vm.api.host;

public interface Callback {

	int onAction(Args args, int argc);
}
