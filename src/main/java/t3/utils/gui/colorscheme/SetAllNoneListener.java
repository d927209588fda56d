package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for when the "set all colors to none" option is selected. This triggers a change of all fields to "None"
 * color selection.
 */
class SetAllNoneListener extends SelectionAdapter {

    final ColorSchemeEditor editor;

    SetAllNoneListener( ColorSchemeEditor editor ) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        // Sets every row to PresetColor.NONE.
        editor.clearAllColors();
    }
}
