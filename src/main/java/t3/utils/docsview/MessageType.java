package t3.utils.docsview;

/** How a line of an operation's status log reads: plain, a warning or an error. */
public enum MessageType {
    /**
     * NORMAL has no prefix, so its messages read exactly as they were given.
     */
    NORMAL(""), WARNING("Warning: "), ERROR("Error: ");

    private final String prefix;

    MessageType(String prefix) {
        this.prefix = prefix;
    }

    /** The message as the status log shows it, e.g. "Error: no such file". */
    public String format(String message) {
        return prefix + message;
    }
}
