package t3.utils.connman;

/** What a SQL connection is chosen for; the chooser's title says it. */
public enum ConnectionPurpose {
    /**
     * Each constant carries its own chooser title, so a new purpose needs its own text.
     */
    SQL_IMPORT("Choose the SQL connection to import from");

    private final String title;

    ConnectionPurpose(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
