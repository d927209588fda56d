package t3.utils.connman.server;

/** What is known of the server of a connection: its release and the name it is shown under. */
public class ServerInfo {

    private final String displayName;
    private final String version;

    public ServerInfo(String displayName, String version) {
        this.displayName = displayName;
        this.version = version;
    }

    /** The server's release, e.g. "7.0.2"; empty when unknown. */
    public String getVersion() {
        return version == null ? "" : version;
    }

    public String getDisplayName() {
        // Returned as given, null included, unlike getVersion.
        return displayName;
    }
}
