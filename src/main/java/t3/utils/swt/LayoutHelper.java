package t3.utils.swt;

import org.eclipse.swt.widgets.Composite;

/** Layout defaults for composites built in code. */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    /** Lays the composite out again with its children's current sizes. */
    public static void applyDefaults(Composite composite) {
        composite.layout(true, true);
    }
}
