package t3.utils.gui.layout;

/** Which side of their area controls are put on. */
public enum ControlPosition {
    /**
     * Only two sides; switches on this have no other case.
     */
    LEFT, RIGHT
}
