package app.compare.ui;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Switches between one projection for source and target and a projection for each; the source
 * projection carries over.
 */
class SameProjectionListener extends SameEditorListener
{
    SameProjectionListener(ComparisonConfigDialog dialog, StackLayout layout, Composite singleArea, Composite splitArea,
                       Composite container)
    {
        // Only the source projection editor is passed, so the target projection keeps its own text
        // across switches.
        super(dialog.sameProjectionButton, dialog.projectionEditor, dialog.sourceProjectionEditor, layout, singleArea, splitArea, container);
    }
}
