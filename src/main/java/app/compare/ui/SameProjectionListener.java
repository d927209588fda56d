package app.compare.ui;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Switches between one projection for source and target and a projection for each; the source
 * projection carries over.
 */
class SameProjectionListener extends SelectionAdapter
{
    final ComparisonConfigDialog dialog;
    final StackLayout layout;
    final Composite singleArea;
    final Composite splitArea;
    final Composite container;

    SameProjectionListener(ComparisonConfigDialog dialog, StackLayout layout, Composite singleArea, Composite splitArea,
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
        if (dialog.sameProjectionButton.getSelection())
        {
            dialog.projectionEditor.setText(dialog.sourceProjectionEditor.getText());
            layout.topControl = singleArea;
        }
        else
        {
            dialog.sourceProjectionEditor.setText(dialog.projectionEditor.getText());
            layout.topControl = splitArea;
        }
        container.layout();
    }
}
