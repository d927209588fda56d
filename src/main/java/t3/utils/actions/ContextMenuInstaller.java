package t3.utils.actions;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;

/** Makes a control run the actions of its key bindings when their keys are pressed in it. */
public final class ContextMenuInstaller {

    private ContextMenuInstaller() {
    }

    public static void install(Control control, ContextMenuBuilder bindings) {
        control.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (bindings.handleKey(e.keyCode, e.stateMask)) {
                    e.doit = false;
                }
            }
        });
    }
}
