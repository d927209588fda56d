package app.task.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.utils.aq.tabs.TabContentComposite;

/**
 * A view of tasks that shows those of one kind (or all) and applies the choice on request.
 */
abstract class ApplyHost extends TabContentComposite {

    /** The kind shown; its first entry stands for all kinds. */
    Selector kindSelector;

    ApplyHost(Composite parent, int style) {
        super(parent, style);
    }

    /** Shows the tasks of the kind, all of them for {@code null}. */
    abstract void changeKind(TaskKind kind);

    /** Reads the tasks again and shows them. */
    abstract void apply();

    /** A drop-down of "All" and the task kinds. */
    static final class Selector {
        final Combo combo;

        Selector(Composite parent) {
            combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
            combo.add("All kinds");
            for (TaskKind kind : TaskKind.values()) {
                // Kinds follow TaskKind order after the first entry, so combo index minus one is
                // the kind.
                combo.add(kind.toString());
            }
            combo.select(0);
        }

        /** The chosen kind, {@code null} for all. */
        Object getSelected() {
            int index = combo.getSelectionIndex();
            // Index 0 ("All kinds") and -1 (no choice) both give null. E.g. index 2 gives
            // TaskKind.values()[1].
            return index <= 0 ? null : TaskKind.values()[index - 1];
        }
    }
}
