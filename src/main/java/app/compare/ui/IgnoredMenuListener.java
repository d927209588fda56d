package app.compare.ui;

import org.eclipse.swt.widgets.Menu;

/**
 * The context menu of the ignored fields table: Add, and Remove for a selection.
 */
class IgnoredMenuListener extends FieldMenuListener
{
    IgnoredMenuListener(ComparisonConfigDialog dialog, Menu menu)
    {
        // The method references bind to this dialog, and Remove is enabled only while ignoredTable
        // has a selection.
        super(menu, dialog.ignoredTable, dialog::addIgnoredField, dialog::removeIgnoredField);
    }
}
