package t3.eldanex.gui.schemamapping;

import org.eclipse.swt.widgets.Composite;

/** Holds the messages of the array field name editor. */
class ArrayNameComposite extends Composite {
    /**
     * Adds nothing to Composite; the messages are added by whoever uses it.
     */
    ArrayNameComposite(Composite parent, int style) {
        super(parent, style);
    }
}
