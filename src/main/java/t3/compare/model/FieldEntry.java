package t3.compare.model;

/** A field named in the comparison options: a match, compare or ignored field. */
public class FieldEntry {
    public String fieldName;
    public FieldPathType pathType;

    public FieldEntry(String fieldName, FieldPathType pathType) {
        this.fieldName = fieldName;
        this.pathType = pathType;
    }

    /**
     * This is a full copy: both fields are immutable values, so the two entries share nothing that
     * can change.
     */
    public FieldEntry(FieldEntry other) {
        this(other.fieldName, other.pathType);
    }
}
