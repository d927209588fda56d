package t3.utils.docsview.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * Collects settings for a RemoveFieldDialog: the field, the query shown as help text, and whether
 * that query has a skip or a limit the removal may follow. The help text defaults to empty and the
 * flags default to false.
 */
public class FieldDialogBuilder {

    final String fieldName;
    final Shell parentShell;

    String helpText = "";
    boolean historyFlag = false;
    boolean confirmFlag = false;
    boolean skipAvailable = false;
    boolean limitAvailable = false;

    public FieldDialogBuilder(Shell parent, String fieldName) {
        this.parentShell = parent;
        this.fieldName = fieldName;
    }

    public FieldDialogBuilder withHelpText(String text) {
        this.helpText = text;
        return this;
    }

    public FieldDialogBuilder withHistoryFlag(boolean flag) {
        this.historyFlag = flag;
        return this;
    }

    public FieldDialogBuilder withConfirmFlag(boolean flag) {
        this.confirmFlag = flag;
        return this;
    }

    /** Whether the query has a skip and a limit part. */
    public FieldDialogBuilder withSkipLimit(boolean skip, boolean limit) {
        this.skipAvailable = skip;
        this.limitAvailable = limit;
        return this;
    }

    /**
     * Each call creates a new dialog that reads the builder's current values.
     */
    public RemoveFieldDialog build() {
        return new RemoveFieldDialog(this);
    }
}
