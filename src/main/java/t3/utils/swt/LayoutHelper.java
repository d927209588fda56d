package t3.utils.swt;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/** Layout defaults for composites built in code. */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    /** Lays the composite out again with its children's current sizes. */
    public static void applyDefaults(Composite composite) {
        composite.layout(true, true);
    }

    /** A grid of unequal columns without margins, for a row of controls inside a laid-out area. */
    public static GridLayout createGridLayout(int columns) {
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return layout;
    }
}
