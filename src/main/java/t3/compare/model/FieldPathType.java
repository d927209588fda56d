package t3.compare.model;

/** How a compare or ignored field names the fields it stands for. */
public enum FieldPathType {
    /** Not used (match fields are always paths). */
    N_A(""),
    /** The field at this dotted path from the document's top. */
    ABSOLUTE_PATH("Path"),
    /** Every field of this name, at any level. */
    FIELD_NAME("Name");

    /**
     * The text shown for the type; it is empty for N_A.
     */
    private final String label;

    FieldPathType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
