package t3.utils.sqlexport.types;

/**
 * The role of a column in an exported table: the primary key, one of the columns that group rows,
 * or another column.
 */
public enum SqlColumnType {
    /**
     * The order of the constants fixes their ordinal() and compareTo results.
     */
    PRIMARY,
    GROUPED_A,
    GROUPED_B,
    GROUPED_C,
    GROUPED_D,
    SECONDARY
}
