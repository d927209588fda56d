/*
 * Collapses the compare and ignored field panels when the compare-all radio button becomes
 * selected, then lays out the area again so the freed space goes to the other controls.
 * Deselecting the button does nothing here; the dialog's showSpecificFieldsPanel or
 * showIgnoredFieldsPanel shows a panel again.
 */
package app.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;

/**
 * When all fields are compared, both field tables are collapsed.
 */
class CompareAllListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;
    final Composite specificFieldsPanel;
    final Composite ignoredFieldsPanel;
    final Composite area;

    CompareAllListener(ComparisonConfigDialog dialog, Composite specificFieldsPanel, Composite ignoredFieldsPanel,
                       Composite area)
    {
        this.dialog = dialog;
        this.specificFieldsPanel = specificFieldsPanel;
        this.ignoredFieldsPanel = ignoredFieldsPanel;
        this.area = area;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Radio buttons also notify the button being turned off, so this check stops the panels
        // from collapsing when another scope takes over.
        if (dialog.compareAllButton.getSelection())
        {
            for (Composite panel : new Composite[] {specificFieldsPanel, ignoredFieldsPanel})
            {
                // A zero size hint with no grab makes the panel take no room in the grid, because
                // hiding it alone would leave its cell empty but still sized.
                panel.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.LEFT, SWT.TOP)
                    .setGrab(false, false).setHint(0, 0).build());
                panel.setVisible(false);
            }
            // Passing true twice flushes cached sizes in every descendant, so the new hints take
            // effect.
            area.layout(true, true);
        }
    }
}
