package t3.eldanex.gui;

import org.eclipse.swt.widgets.Control;

/** A button of a tool bar that opens a drop-down menu ({@link MenuDropdownListener}). */
class ToolbarButton {

    /**
     * The widget of the tool bar button that the menu belongs to.
     */
    final Control buttonControl;

    ToolbarButton(Control buttonControl) {
        this.buttonControl = buttonControl;
    }
}
