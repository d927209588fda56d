package t3.eldanex.gui.script;

/**
 * An editor of a shell script. The AI helper beside one asks for shell code and changes the
 * script with the snippets it inserts.
 */
public interface ScriptEditor {
}
