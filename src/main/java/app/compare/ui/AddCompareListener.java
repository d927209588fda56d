package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds an empty compare field row and opens it for editing.
 */
class AddCompareListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;

    AddCompareListener(ComparisonConfigDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * The button, the context menu and a double click below the rows all add rows through this one
     * dialog method.
     */
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.addCompareField();
    }
}
