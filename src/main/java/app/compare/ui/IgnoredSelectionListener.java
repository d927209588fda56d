/*
 * Keeps the ignored table's Remove button enabled while at least one row is selected, reading the
 * dialog's ignoredTable on each selection event.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Enables the Remove button while ignored field rows are selected.
 */
class IgnoredSelectionListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;
    final Button removeButton;

    IgnoredSelectionListener(ComparisonConfigDialog dialog, Button removeButton)
    {
        this.dialog = dialog;
        this.removeButton = removeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Counting the selection, rather than reading the event's item, covers a selection of
        // several rows and a selection that drops to zero.
        removeButton.setEnabled(dialog.ignoredTable.getSelectionCount() > 0);
    }
}
