package app.torbetra;

/**
 * Indicates which categories to show in the legend.
 *
 */
public enum ComparisonLegend
{
    /** Documents and fields which differ between source and target */
    DIFFERING,

    /** Documents and fields in source with no match in target */
    SOURCE_ONLY,

    /** Documents and fields in target with no match in source */
    TARGET_ONLY,

    /** Instruction on Match fields */
    MATCH_FIELDS,

    /** Fields excluded from the comparison */
    FIELDS_EXCLUDED,

    /** No difference between source and target */
    NO_DIFF;
}
