/*
 * Forwards the Remove button press to the dialog's removeMatchField, the same action the match
 * table's context menu runs.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected match field rows.
 */
class RemoveMatchListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;

    RemoveMatchListener(ComparisonConfigDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.removeMatchField();
    }
}
