/*
 * Writes the given button's check state into the dialog's options each time the button is toggled,
 * so the options follow the box without a separate apply step.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Keeps whether fields holding null count as missing in the options.
 */
class NullValuesListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;
    final Button button;

    NullValuesListener(ComparisonConfigDialog dialog, Button button)
    {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The state is read from the button rather than the event, giving the value after the
        // toggle.
        dialog.options.setNullAsMissing(button.getSelection());
    }
}
