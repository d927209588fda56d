/*
 * Toggles between one shared editor and separate source and target editors. Before the switch, it
 * copies the text of the editor that was shown into the one about to appear, so typed text is
 * kept. The stack layout's top control decides which area is visible. Subclasses pass in the check
 * button, the two editors and the areas.
 */
package app.compare.ui;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.text.JsonEditor;

/**
 * Switches between one editor for source and target and an editor for each; the text carries
 * over from the one shown before.
 */
abstract class SameEditorListener extends SelectionAdapter
{
    private final Button sameButton;
    private final JsonEditor singleEditor;
    private final JsonEditor sourceEditor;
    private final StackLayout layout;
    private final Composite singleArea;
    private final Composite splitArea;
    private final Composite container;

    SameEditorListener(Button sameButton, JsonEditor singleEditor, JsonEditor sourceEditor, StackLayout layout,
                       Composite singleArea, Composite splitArea, Composite container)
    {
        this.sameButton = sameButton;
        this.singleEditor = singleEditor;
        this.sourceEditor = sourceEditor;
        this.layout = layout;
        this.singleArea = singleArea;
        this.splitArea = splitArea;
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (sameButton.getSelection())
        {
            // Only the source editor's text is copied; text in the target editor does not reach
            // the shared editor.
            singleEditor.setText(sourceEditor.getText());
            layout.topControl = singleArea;
        }
        else
        {
            // When splitting, the shared text fills only the source editor.
            sourceEditor.setText(singleEditor.getText());
            layout.topControl = splitArea;
        }
        // StackLayout reads topControl only during layout, so without this call the old area stays
        // visible.
        container.layout();
    }
}
