package t3.utils.actions;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;

/** Joins a control to the key bindings of a {@link ContextMenuBuilder}. */
public final class ContextMenuInstaller {

    private ContextMenuInstaller() {
    }

    /** The control runs the builder's bindings for the keys pressed in it. */
    public static void install(Control control, ContextMenuBuilder bindings) {
        control.addKeyListener(createKeyListener(bindings));
    }

    /** A key listener that runs the bound action of a key and consumes that key. */
    public static KeyListener createKeyListener(ContextMenuBuilder bindings) {
        return new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // A key already consumed by an earlier listener (doit false) is left alone.
                if (e.doit && bindings.handleKey(e.keyCode, e.stateMask)) {
                    // Consumed only when an action ran, so unbound keys keep their normal
                    // handling.
                    e.doit = false;
                }
            }
        };
    }
}
