/*
 * When the compare-except-ignored radio button turns on, calls the dialog's
 * showIgnoredFieldsPanel. It passes the area and both panels so the dialog can swap them and lay
 * the area out again.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the table of ignored fields when its scope is chosen.
 */
class IgnoredFieldsListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;
    final Composite area;
    final Composite specificFieldsPanel;
    final Composite ignoredFieldsPanel;

    IgnoredFieldsListener(ComparisonConfigDialog dialog, Composite area, Composite specificFieldsPanel,
                   Composite ignoredFieldsPanel)
    {
        this.dialog = dialog;
        this.area = area;
        this.specificFieldsPanel = specificFieldsPanel;
        this.ignoredFieldsPanel = ignoredFieldsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Skipped on deselection, since radio buttons also notify the button being turned off,
        // which would otherwise show the wrong panel.
        if (dialog.compareExceptIgnoredButton.getSelection())
        {
            dialog.showIgnoredFieldsPanel(area, specificFieldsPanel, ignoredFieldsPanel);
        }
    }
}
