package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds an empty match field row and opens it for editing.
 */
class AddMatchListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;

    AddMatchListener(ComparisonConfigDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.addMatchField();
    }
}
