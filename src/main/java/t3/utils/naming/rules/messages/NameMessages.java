package t3.utils.naming.rules.messages;

/** Messages about names the user typed. */
public final class NameMessages {

    /**
     * Holds only static messages; there are no instances.
     */
    private NameMessages() {
    }

    /** A name of the kind (for example "folder") is longer than allowed. */
    public static String tooLong(String kind) {
        return "The " + kind + " name is too long. Please enter a shorter name.";
    }
}
