package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds an empty ignored field row and opens it for editing.
 */
class AddIgnoredListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;

    AddIgnoredListener(ComparisonConfigDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.addIgnoredField();
    }
}
