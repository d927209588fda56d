package app.compare.ui;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Switches between one filter for source and target and a filter for each; the source
 * filter carries over.
 */
class SameFilterListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;
    final StackLayout layout;
    final Composite singleArea;
    final Composite splitArea;
    final Composite container;

    SameFilterListener(ComparisonConfigDialog dialog, StackLayout layout, Composite singleArea, Composite splitArea,
                       Composite container)
    {
        this.dialog = dialog;
        this.layout = layout;
        this.singleArea = singleArea;
        this.splitArea = splitArea;
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (dialog.sameFilterButton.getSelection())
        {
            dialog.filterEditor.setText(dialog.sourceFilterEditor.getText());
            layout.topControl = singleArea;
        }
        else
        {
            dialog.sourceFilterEditor.setText(dialog.filterEditor.getText());
            layout.topControl = splitArea;
        }
        container.layout();
    }
}
