/*
 * Forwards the Remove button press to the dialog's removeIgnoredField, the same action the ignored
 * table's context menu runs.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected ignored field rows.
 */
class RemoveIgnoredListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;

    RemoveIgnoredListener(ComparisonConfigDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.removeIgnoredField();
    }
}
