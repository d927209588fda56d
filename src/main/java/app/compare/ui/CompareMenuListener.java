package app.compare.ui;

import org.eclipse.swt.widgets.Menu;

/**
 * The context menu of the compare fields table: Add, and Remove for a selection.
 */
class CompareMenuListener extends FieldMenuListener
{
    CompareMenuListener(ComparisonConfigDialog dialog, Menu menu)
    {
        // The method references bind to this dialog, and Remove is enabled only while compareTable
        // has a selection.
        super(menu, dialog.compareTable, dialog::addCompareField, dialog::removeCompareField);
    }
}
