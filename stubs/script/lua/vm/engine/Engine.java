/*
 * Stand-in for the game's embedded script engine, handing the work on to LuaJ
 * (org.luaj:luaj-jse:3.0.1): one Globals table is the shared environment, and each chunk runs
 * as a LuaJ closure on the calling thread.
 */
package script.lua.vm.engine;

import java.io.PrintStream;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.compiler.LuaC;

import scripting.lang.interp.runtime.Environment;
import scripting.lang.interp.runtime.Expression;

public class Engine {

	/** Raised by DO, cleared by the game once it has handled the command. */
	private static boolean blocked;
	/** Raised by wait(), cleared by the player's key or the script's end. */
	private static boolean waiting;
	/** Counts the game's checks of blocked, made at the end of each command it handles. */
	private static int checks;

	private final Environment environment;

	public Engine(PrintStream out) {
		Globals globals = new Globals();
		globals.STDOUT = out;
		LoadState.install(globals);
		LuaC.install(globals);
		environment = new Environment(globals);
	}

	public Environment getEnvironment() {
		return environment;
	}

	public Expression parse(String code, Environment env) {
		return new Expression(env.globals.load(code, "script"));
	}

	public Object evaluate(Expression e, Object a, Object b, Object c) {
		return e.chunk.call();
	}

	public void execute(Expression e) {
		e.chunk.call();
	}

	public static synchronized void setBlocked(boolean b) {
		blocked = b;
		Engine.class.notifyAll();
	}

	/**
	 * The game asks once at the end of each command it handles; the question also tells a
	 * script released by a key that the game is done reading the last command.
	 */
	public static synchronized boolean isBlocked() {
		checks++;
		Engine.class.notifyAll();
		return blocked;
	}

	public static synchronized void setWaiting(boolean b) {
		waiting = b;
		Engine.class.notifyAll();
	}

	/**
	 * Called on the script thread after each host function: parks it while either flag is up,
	 * so the script never runs ahead of the game. A key clears "waiting" in the middle of a game
	 * frame, before the frame handles the current command; the script then also waits for that
	 * handling to end, so it never publishes its next command while the game reads the last one.
	 * The game thread only flips the flags and never waits here.
	 */
	public static synchronized void awaitGame() {
		try {
			boolean waited = false;
			while (blocked || waiting) {
				waited |= waiting;
				Engine.class.wait();
			}
			for (int seen = checks; waited && seen == checks;) {
				Engine.class.wait();
			}
		} catch (InterruptedException e) {
		}
	}
}
