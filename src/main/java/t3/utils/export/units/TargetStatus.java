package t3.utils.export.units;

import t3.utils.export.settings.ExportItem;

/**
 * Whether an export unit can write its target: the target when it can, the reason when it cannot,
 * or another unit whose status this one follows.
 */
public class TargetStatus {

    private final Object target;
    private final String errorText;
    private final ExportItem delegate;

    /**
     * Each factory sets at most one of the three fields; the other two stay null.
     */
    private TargetStatus(Object target, String errorText, ExportItem delegate) {
        this.target = target;
        this.errorText = errorText;
        this.delegate = delegate;
    }

    /**
     * Valid whatever the target is, even null.
     */
    public static TargetStatus valid(Object target) {
        return new TargetStatus(target, null, null);
    }

    public static TargetStatus invalid(String errorText) {
        return new TargetStatus(null, errorText, null);
    }

    /** The status of another unit stands for this one's (e.g. both write the same file). */
    public static TargetStatus delegatedTo(ExportItem item) {
        return new TargetStatus(null, null, item);
    }

    public boolean isValid() {
        // A delegated status is not valid yet has no error text, so check isDelegated before
        // reading getErrorText.
        return errorText == null && delegate == null;
    }

    public boolean isDelegated() {
        return delegate != null;
    }

    public ExportItem getDelegate() {
        return delegate;
    }

    public String getErrorText() {
        return errorText;
    }

    public Object getTarget() {
        return target;
    }
}
