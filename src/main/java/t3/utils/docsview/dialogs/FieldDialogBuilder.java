package t3.utils.docsview.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * Collects settings for a RemoveFieldDialog. The help text defaults to empty and both flags
 * default to false.
 */
public class FieldDialogBuilder {

    final String fieldName;
    final Shell parentShell;

    String helpText = "";
    boolean historyFlag = false;
    boolean confirmFlag = false;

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

    /**
     * Each call creates a new dialog that reads the builder's current values.
     */
    public RemoveFieldDialog build() {
        return new RemoveFieldDialog(this);
    }
}
