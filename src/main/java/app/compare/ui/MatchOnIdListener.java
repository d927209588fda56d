/*
 * Disables the match table and the null-as-missing option while matching on '_id' is chosen, and
 * enables both when it is not, reading the dialog's matchOnIdButton on each event.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Matching on '_id' turns the match fields table and the null option off.
 */
class MatchOnIdListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;
    final Button matchOnSelectedButton;
    final Button nullAsMissingButton;

    MatchOnIdListener(ComparisonConfigDialog dialog, Button matchOnSelectedButton, Button nullAsMissingButton)
    {
        this.dialog = dialog;
        this.matchOnSelectedButton = matchOnSelectedButton;
        this.nullAsMissingButton = nullAsMissingButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        boolean onId = dialog.matchOnIdButton.getSelection();
        // This handler leaves the Add and Remove buttons as they are.
        dialog.matchTable.setEnabled(!onId);
        nullAsMissingButton.setEnabled(!onId);
    }
}
