package t3.tools;

/** The tool's program could not be started. */
public class ToolStartException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message names the program and the setting that chooses it; cause is what the start
     * threw.
     */
    public ToolStartException(String message, Throwable cause) {
        super(message, cause);
    }
}
