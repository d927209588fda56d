package t3.eldanex.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A status line for work on indexes: names the task that runs and then shows how it ended.
 */
public class ProgressReporter extends Composite {

    private final StatusBar statusBar;
    private Object task;

    public ProgressReporter(Composite parent, int style) {
        super(parent, style);
        // One column with no margins, so the status line fills the reporter edge to edge.
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        statusBar = new StatusBar(this);
    }

    /** The task that runs now ({@code null} when none does); its name is shown while it runs. */
    public void setTask(Object task) {
        this.task = task;
        // Setting null only forgets the task and keeps the last message, so how the work ended
        // stays on screen.
        if (task != null) {
            // Shown through the task's toString: a task "Rebuild" reads "Rebuild ...".
            statusBar.showMessage(task + " ...", MessageKind.INFO);
        }
    }

    public Object getTask() {
        return task;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    /** The line of text. */
    public static final class StatusBar {
        private final Label label;
        /**
         * The kind of the last message shown; INFO before any is.
         */
        private MessageKind kind = MessageKind.INFO;

        StatusBar(Composite parent) {
            label = new Label(parent, SWT.NONE);
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }

        public void showMessage(String message, MessageKind kind) {
            this.kind = kind;
            label.setText(message);
            label.setForeground(label.getDisplay().getSystemColor(
                    kind == MessageKind.FAILED ? SWT.COLOR_DARK_RED : kind == MessageKind.SUCCESS ? SWT.COLOR_DARK_GREEN : SWT.COLOR_WIDGET_FOREGROUND));
            // The parent is laid out again so the label's width follows the new text.
            label.getParent().layout();
        }

        public String getMessage() {
            return label.getText();
        }

        public MessageKind getKind() {
            return kind;
        }
    }
}
