package t3.utils.gui;

import org.eclipse.swt.layout.GridLayout;

import t3.utils.widgets.GridLayoutFactory;

/** Ready-made layouts. */
public final class GuiLayouts {

    private GuiLayouts() {
    }

    /** A grid of the given columns without margins. */
    public static GridLayout columnLayout(int columns) {
        // The column count is the only thing changed from fillDefaults.
        return GridLayoutFactory.fillDefaults().numColumns(columns).build();
    }
}
