/*
 * Forwards the Remove button press to the dialog's removeCompareField, the same action the compare
 * table's context menu runs.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected compare field rows.
 */
class RemoveCompareListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;

    RemoveCompareListener(ComparisonConfigDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.removeCompareField();
    }
}
