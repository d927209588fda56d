package t3.utils.gui.transfer;

import org.eclipse.swt.widgets.Control;

/**
 * A view of a transfer's target that its refresh button ({@link RefreshListener}) reads again.
 */
abstract class TargetViewer {

    /** The control that shows the target; no refresh once it is disposed. */
    Control control;

    /** Reads the target again and shows it. */
    abstract void refresh();
}
