package t3.eldanex.gui.notices;

/** The notices an editor can show above its code. */
public enum EditorStatus {
    /** The completion and formatting services are still starting. */
    TYPESCRIPTENGINE_WARMING_UP
}
