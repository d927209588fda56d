package t3.utils.connman.version;

/**
 * The version a shell executable reported.
 */
public final class ShellVersionResult {

    private final String version;

    public ShellVersionResult(String version) {
        this.version = version;
    }

    /**
     * The version text as the shell reported it, unparsed.
     */
    public String getVersion() {
        return version;
    }
}
