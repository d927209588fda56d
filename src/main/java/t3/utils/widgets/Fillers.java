/*
 * Adds a blank label that takes up one cell of the parent's grid.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** Empty cells of grid layouts. */
public final class Fillers {

    private Fillers() {
    }

    public static Label addFiller(Composite parent) {
        return new Label(parent, SWT.NONE);
    }
}
