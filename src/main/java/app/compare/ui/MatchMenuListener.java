package app.compare.ui;

import org.eclipse.swt.widgets.Menu;

/**
 * The context menu of the match fields table: Add, and Remove for a selection.
 */
class MatchMenuListener extends FieldMenuListener
{
    MatchMenuListener(ComparisonConfigDialog dialog, Menu menu)
    {
        // The method references bind to this dialog, and Remove is enabled only while matchTable
        // has a selection.
        super(menu, dialog.matchTable, dialog::addMatchField, dialog::removeMatchField);
    }
}
