/*
 * Keeps the compare table's Remove button enabled while at least one row is selected, reading the
 * dialog's compareTable on each selection event.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Enables the Remove button while compare field rows are selected.
 */
class CompareSelectionListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;
    final Button removeButton;

    CompareSelectionListener(ComparisonConfigDialog dialog, Button removeButton)
    {
        this.dialog = dialog;
        this.removeButton = removeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Counting the selection, rather than reading the event's item, covers a selection of
        // several rows and a selection that drops to zero.
        removeButton.setEnabled(dialog.compareTable.getSelectionCount() > 0);
    }
}
