package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for when the "reset to default colors" option is selected. This triggers a reset changes back to those
 * established by the default scheme.
 */
class ResetSelectionListener extends SelectionAdapter {

    final ColorSchemeEditor editor;

    ResetSelectionListener( ColorSchemeEditor editor ) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        // Resets to the default scheme that was given to the editor's constructor.
        editor.resetToDefaults();
    }
}
