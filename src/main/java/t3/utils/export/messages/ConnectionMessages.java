package t3.utils.export.messages;

/**
 * What a tab tells the user when the connection it was saved with cannot be used; the key names
 * the kind of tab (e.g. "import").
 */
public final class ConnectionMessages {

    private ConnectionMessages() {
    }

    public static String errorTitleForKey(String key) {
        // The key is ignored in titles; only the messages name the kind of tab.
        return "Connection error";
    }

    public static String errorMessageForKey(String key) {
        return "The connection of this " + key + " tab could not be opened. Check that the server is running and the "
                + "connection's settings are right, then open the tab again.";
    }

    public static String missingTitleForKey(String key) {
        return "Connection not found";
    }

    public static String missingMessageForKey(String key) {
        // With key "import" the text ends "choose another connection in a new import tab."
        return "The connection this " + key + " tab was saved with no longer exists. The tab stays read-only; choose "
                + "another connection in a new " + key + " tab.";
    }
}
