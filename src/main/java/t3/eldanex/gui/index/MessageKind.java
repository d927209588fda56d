package t3.eldanex.gui.index;

/** How a status message reads: as plain news, a success or a failure. */
public enum MessageKind {
    /**
     * FAILED shows in dark red, SUCCESS in dark green, INFO in the widget's own colour.
     */
    INFO,
    SUCCESS,
    FAILED
}
