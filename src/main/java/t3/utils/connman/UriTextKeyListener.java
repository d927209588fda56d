package t3.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Ctrl+Enter (Cmd+Enter) in the multi-line URI field goes on with the entered URI, as "Next"
 * does; a plain Enter stays a line break.
 */
class UriTextKeyListener extends KeyAdapter {

    final NewConnectionDialog dialog;

    UriTextKeyListener(NewConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        // MOD1 is Ctrl on Windows and Linux and Cmd on macOS. KEYPAD_CR covers the keypad Enter.
        if ((event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) && (event.stateMask & SWT.MOD1) != 0) {
            // Keeps the line break out of the field.
            event.doit = false;
            dialog.okPressed();
        }
    }
}
