package app.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "omitting or ignoring '_id'" link: goes to the Compare tab, chooses comparing all fields
 * but the ignored ones and opens a new ignored field row for '_id'.
 */
class IgnoreIdLinkListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;

    IgnoreIdLinkListener(ComparisonConfigDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.tabFolder.setSelection(1);
        // Setting a radio button programmatically does not clear its siblings, so all three are
        // set explicitly.
        dialog.compareAllButton.setSelection(false);
        dialog.compareSpecifiedButton.setSelection(false);
        dialog.compareExceptIgnoredButton.setSelection(true);
        // setSelection fires no event, so the listeners are notified by hand to bring up the
        // ignored fields panel.
        dialog.compareExceptIgnoredButton.notifyListeners(SWT.Selection, null);
        dialog.addIgnoredField();
    }
}
