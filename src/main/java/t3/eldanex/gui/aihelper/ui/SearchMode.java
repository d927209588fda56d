package t3.eldanex.gui.aihelper.ui;

/**
 * The places the AI helper can be registered from.
 */
public enum SearchMode {
    INTELLISHELL("IntelliShell"),
    AGGREGATION("Aggregation"),
    COLLECTION("Collection");

    private final String registeredFrom;

    SearchMode(String registeredFrom) {
        this.registeredFrom = registeredFrom;
    }

    @Override
    public String toString() {
        // Returns the label, for example "Aggregation" for AGGREGATION, not the constant name.
        return registeredFrom;
    }
}
