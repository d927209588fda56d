/*
 * Turns the match table and its Add and Remove buttons on or off together to follow the
 * match-on-selected radio button. It does this on selection and on deselection alike.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Matching on selected fields turns the match fields table and its buttons on.
 */
class MatchModeListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;
    final Button matchOnSelectedButton;
    final Button addButton;
    final Button removeButton;

    MatchModeListener(ComparisonConfigDialog dialog, Button matchOnSelectedButton, Button addButton, Button removeButton)
    {
        this.dialog = dialog;
        this.matchOnSelectedButton = matchOnSelectedButton;
        this.addButton = addButton;
        this.removeButton = removeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Remove is enabled whenever this mode is on, even with no row selected;
        // MatchSelectionListener narrows it at the next table selection.
        boolean onFields = matchOnSelectedButton.getSelection();
        addButton.setEnabled(onFields);
        removeButton.setEnabled(onFields);
        dialog.matchTable.setEnabled(onFields);
    }
}
