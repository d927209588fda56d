package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/** The progress panel's cancel button: runs the cancel action once and greys the button. */
class CancelListener extends SelectionAdapter {

    final ProgressPanel panel;
    final Runnable onCancel;

    CancelListener(ProgressPanel panel, Runnable onCancel) {
        this.panel = panel;
        this.onCancel = onCancel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Greyed so a second click cannot run the cancel action again; only tool items are greyed.
        if (e.widget instanceof ToolItem) {
            ((ToolItem) e.widget).setEnabled(false);
        }
        // Without an action the click only greys the button.
        if (onCancel != null) {
            onCancel.run();
        }
    }
}
