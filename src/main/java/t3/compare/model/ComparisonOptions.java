package t3.compare.model;

/**
 * What a comparison compares and how: the source and target collections, how their documents are
 * matched (on '_id' or on match fields), which fields are compared, the batch size and the
 * options for nulls and numbers.
 */
public class ComparisonOptions {
    /**
     * The two sides are fixed; every other option can be changed after construction.
     */
    private final CollectionSettings sourceSettings;
    private final CollectionSettings targetSettings;
    private boolean matchOnId;
    /**
     * These are the fields documents are matched on when they are not matched on '_id'.
     */
    private FieldEntryList matchFields;
    /**
     * The scope decides which list is used: compareFields for SPECIFIC_FIELDS, ignoredFields for
     * IGNORE_FIELDS, and neither for ALL_FIELDS.
     */
    private CompareScope compareScope;
    private FieldEntryList compareFields;
    private FieldEntryList ignoredFields;
    private boolean nullAsMissing;
    /**
     * The default is 1000 source documents per batch. The setter stores any value without a check.
     */
    private int batchSize = 1000;
    private boolean numbersEqual;
    private boolean fuzzyDoubles;
    /**
     * This is a relative tolerance, by default one millionth. Example: 1,000,000.0 and 1,000,000.5
     * differ by 0.5, which is half a millionth of either, so they count as equal when fuzzyDoubles
     * is on.
     */
    private double fuzzyTolerance = 0.000001;

    public ComparisonOptions(CollectionSettings sourceSettings, CollectionSettings targetSettings, boolean matchOnId,
            FieldEntryList matchFields, CompareScope compareScope, FieldEntryList compareFields,
            FieldEntryList ignoredFields) {
        this.sourceSettings = sourceSettings;
        this.targetSettings = targetSettings;
        this.matchOnId = matchOnId;
        this.matchFields = matchFields;
        this.compareScope = compareScope;
        this.compareFields = compareFields;
        this.ignoredFields = ignoredFields;
    }

    public CollectionSettings getSourceSettings() {
        return sourceSettings;
    }

    public CollectionSettings getTargetSettings() {
        return targetSettings;
    }

    /**
     * Same as getTargetSettings().
     */
    public CollectionSettings getTarget() {
        return targetSettings;
    }

    public boolean isMatchOnId() {
        return matchOnId;
    }

    public void setMatchOnId(boolean matchOnId) {
        this.matchOnId = matchOnId;
    }

    public FieldEntryList getMatchFields() {
        return matchFields;
    }

    public void setMatchFields(FieldEntryList matchFields) {
        this.matchFields = matchFields;
    }

    public CompareScope getCompareScope() {
        return compareScope;
    }

    public void setCompareScope(CompareScope compareScope) {
        this.compareScope = compareScope;
    }

    public FieldEntryList getCompareFields() {
        return compareFields;
    }

    public void setCompareFields(FieldEntryList compareFields) {
        this.compareFields = compareFields;
    }

    public FieldEntryList getIgnoredFields() {
        return ignoredFields;
    }

    public void setIgnoredFields(FieldEntryList ignoredFields) {
        this.ignoredFields = ignoredFields;
    }

    /** Whether a field holding null counts as missing when documents are matched and compared. */
    public boolean isNullAsMissing() {
        return nullAsMissing;
    }

    public void setNullAsMissing(boolean nullAsMissing) {
        this.nullAsMissing = nullAsMissing;
    }

    /** How many source documents are read (and matched in the target) at a time. */
    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    /** Whether Int32, Int64 and Double values are equal when their numbers are. */
    public boolean isNumbersEqual() {
        return numbersEqual;
    }

    public void setNumbersEqual(boolean numbersEqual) {
        this.numbersEqual = numbersEqual;
    }

    /** Whether two doubles are equal when they differ by at most the relative tolerance. */
    public boolean isFuzzyDoubles() {
        return fuzzyDoubles;
    }

    public void setFuzzyDoubles(boolean fuzzyDoubles) {
        this.fuzzyDoubles = fuzzyDoubles;
    }

    public double getFuzzyTolerance() {
        return fuzzyTolerance;
    }

    public void setFuzzyTolerance(double fuzzyTolerance) {
        this.fuzzyTolerance = fuzzyTolerance;
    }
}
