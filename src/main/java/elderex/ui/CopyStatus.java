package elderex.ui;

import t3.sharing.ConnectionType;

/** What happens to a resource of the program when the checked ones are copied to a shared folder. */
public enum CopyStatus {
    COPY_WITH_PASSWORD("copied with its password"),
    COPY("copied without password"),
    DO_NOT_COPY("not copied");

    private final String text;

    CopyStatus(String text) {
        this.text = text;
    }

    /** The status as shown beside a resource of the kind (a connection when no kind is given). */
    public String getDisplayString(ConnectionType type) {
        // For example, COPY with no type gives "(connection copied without password)".
        String kind = type == null || type == ConnectionType.UNKNOWN ? "connection" : type.getDescription().toLowerCase();
        return "(" + kind + " " + text + ")";
    }
}
