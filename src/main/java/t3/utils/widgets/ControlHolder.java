package t3.utils.widgets;

import org.eclipse.swt.widgets.Button;

/** Holds a check or radio button whose selection other controls follow. */
class ControlHolder {

    final Button target;

    ControlHolder(Button target) {
        this.target = target;
    }

    boolean getSelection() {
        // A disposed button reads as unselected instead of throwing.
        return !target.isDisposed() && target.getSelection();
    }
}
