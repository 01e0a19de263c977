/*
 * Runs scripts on one shared static engine that prints to standard output and carries the core
 * library plus the "wait" and "DO" callbacks. getInstance creates the single instance lazily, and
 * its private constructor sets up the engine. Code strings are evaluated on the caller's thread.
 * Script files run either synchronously or on a new thread; in the threaded case startScript
 * stores the parsed script in a field that run then executes.
 */
package app.battle;

import java.io.IOException;
import scripting.lang.interp.lib.core.CoreLibrary;
import script.lua.vm.engine.Engine;
import scripting.lang.interp.runtime.Expression;

public class ScriptRunner extends Thread
{
    private static ScriptRunner instance = null;
    private static Thread scriptThread;
    public static boolean running = true;
    public static Engine engine;
    Expression script;

    public static ScriptRunner getInstance() {
        if (instance == null) {
            instance = new ScriptRunner();
        }
        return instance;
    }
    
    private ScriptRunner() {
        engine = new Engine(System.out);
    	CoreLibrary.install(engine);
    	engine.getEnvironment().define("wait", new WaitCallback());
    	engine.getEnvironment().define("DO",new ArgsCallback());
	}
    
	
    public void evaluate(String code) {
        Expression expr = engine.parse(code, engine.getEnvironment());
        engine.evaluate(expr, null, null, null);
    }
    
	public void startScript(String location) {
        try {
        	// Parse the script, then run it on its own thread
            script = CoreLibrary.parse(location, "stdin", engine.getEnvironment());
            // This object is handed over as the Runnable, so the new thread calls run below.
            scriptThread = new Thread(this);
            scriptThread.start();
        }
        catch (Exception ex) {
        	System.out.println("e:"+ex);
        }
	}
	
	public void runScriptSync(String location) {
    	try {
			engine.execute(CoreLibrary.parse(location, "stdin", engine.getEnvironment()));
		} catch (IOException e) {
			System.out.println("e:"+e);
		}
	}
    
    public void run() {
        // Run the script
        engine.execute(script);
    }
	
}
