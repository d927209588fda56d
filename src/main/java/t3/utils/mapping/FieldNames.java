package t3.utils.mapping;

/** Field names made from SQL names. */
public final class FieldNames {

    private FieldNames() {
    }

    /** Trims the name and replaces the characters a field name cannot hold ('.' and a leading '$') with '_'. */
    public static String normalize(String name) {
        // A null name stays null instead of failing.
        if (name == null) {
            return null;
        }
        String n = name.trim().replace('.', '_');
        // Example: " $x.y " becomes "_x_y"; a '$' after the first character stays.
        return n.startsWith("$") ? "_" + n.substring(1) : n;
    }
}
