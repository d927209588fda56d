package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/** The program's keys in text fields: Ctrl+A (Cmd+A) selects the whole text. */
public final class TextSupport {

    private TextSupport() {
    }

    public static void install(Text text) {
        text.addListener(SWT.KeyDown, e -> {
            // MOD1 is Ctrl, or Cmd on macOS. Requiring exactly MOD1 lets Ctrl+Shift+A pass through
            // untouched.
            if ((e.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1 && (e.keyCode == 'a' || e.keyCode == 'A')) {
                text.selectAll();
                // Setting doit to false stops the key's default handling.
                e.doit = false;
            }
        });
    }
}
