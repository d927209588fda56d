package t3.compare.model;

/** Which fields of matched documents are compared. */
public enum CompareScope {
    /** Every field. */
    ALL_FIELDS,
    /** Only the compare fields. */
    SPECIFIC_FIELDS,
    /** Every field but the ignored fields. */
    IGNORE_FIELDS
}
