/*
 * Stand-in for a parsed script chunk, handing the work on to LuaJ.
 */
package scripting.lang.interp.runtime;

public class Expression {
}
