package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * While all number types are equal, the fuzzy comparison of doubles is off.
 */
class NumberEqualListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;

    NumberEqualListener(ComparisonConfigDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        boolean numbersEqual = dialog.numberEqualButton.getSelection();
        if (numbersEqual)
        {
            // The box is cleared before it is disabled so that a disabled box never stays checked.
            // Unchecking numbersEqual re-enables it but leaves it unchecked.
            dialog.fuzzyFloatButton.setSelection(false);
        }
        dialog.fuzzyFloatButton.setEnabled(!numbersEqual);
    }
}
