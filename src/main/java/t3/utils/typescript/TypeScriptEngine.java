/*
 * Stand-in for the script engine that would run the editors' completion and formatting services.
 * No such engine is part of this build: completion and formatting run in Java, so there is nothing
 * to start and the engine counts as started from the outset.
 */
package t3.utils.typescript;

public final class TypeScriptEngine {

    private static final TypeScriptEngine INSTANCE = new TypeScriptEngine();

    private TypeScriptEngine() {
    }

    public static TypeScriptEngine getInstance() {
        return INSTANCE;
    }

    public boolean isStarted() {
        // Always true, so callers never wait for a start.
        return true;
    }

    /** Runs the action once the engine has started: here at once. */
    public void onStarted(Runnable action) {
        // Runs on the caller's thread before returning.
        action.run();
    }
}
