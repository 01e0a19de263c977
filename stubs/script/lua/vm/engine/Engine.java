/*
 * Stand-in for the game's embedded script engine, handing the work on to LuaJ.
 */
package script.lua.vm.engine;

import java.io.PrintStream;

import scripting.lang.interp.runtime.Environment;
import scripting.lang.interp.runtime.Expression;

public class Engine {

	public Engine(PrintStream out) {
	}

	public Environment getEnvironment() {
		return null;
	}

	public Expression parse(String code, Environment env) {
		return null;
	}

	public Object evaluate(Expression e, Object a, Object b, Object c) {
		return null;
	}

	public void execute(Expression e) {
	}

	public static void setBlocked(boolean b) {
	}

	public static boolean isBlocked() {
		return false;
	}

	public static void setWaiting(boolean b) {
	}
}
