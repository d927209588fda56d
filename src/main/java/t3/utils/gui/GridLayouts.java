package t3.utils.gui;

import org.eclipse.swt.layout.GridLayout;

/** Grid layouts in common shapes. */
public final class GridLayouts {

    private GridLayouts() {
    }

    /** Columns of their own widths, with no margins. */
    public static GridLayout withColumns(int columns) {
        GridLayout layout = new GridLayout(columns, false);
        // Zero margins let the grid line up with its parent's edges. Spacing keeps its default.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return layout;
    }
}
