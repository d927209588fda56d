package t3.eldanex.gui.hints.toggle;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Button;

/** Keeps a hint toggle showing the state of the setting it switches. */
public final class HintUpdaterFactory {

    private HintUpdaterFactory() {
    }

    /** An action that sets the toggle from the setting each time it runs. */
    public static Runnable createUpdater(Button toggle, BooleanSupplier enabled) {
        return () -> {
            // The updater may outlive the toggle, and SWT throws on a disposed widget.
            if (!toggle.isDisposed()) {
                toggle.setSelection(enabled.getAsBoolean());
            }
        };
    }
}
