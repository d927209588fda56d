package app.compare.ui;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Switches between one filter for source and target and a filter for each; the source
 * filter carries over.
 */
class SameFilterListener extends SameEditorListener
{
    SameFilterListener(ComparisonConfigDialog dialog, StackLayout layout, Composite singleArea, Composite splitArea,
                       Composite container)
    {
        // Only the source filter editor is passed, so the target filter keeps its own text across
        // switches.
        super(dialog.sameFilterButton, dialog.filterEditor, dialog.sourceFilterEditor, layout, singleArea, splitArea, container);
    }
}
