package t3.sharing;

/** What a member may do in a shared folder. */
public enum AccessLevel {
    /**
     * The constant names are the access strings the service sends; valueOf parses them and name()
     * writes them.
     */
    ADMIN("Admin"),
    READWRITE("Can edit"),
    READONLY("Can view");

    private final String displayName;

    AccessLevel(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
