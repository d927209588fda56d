package t3.eldanex.gui.tabs;

import org.eclipse.swt.widgets.Control;

/** A stage tab of plain controls (not a code editor); its controls count as the stages area. */
public abstract class OwnerTab extends BaseTab {

    protected OwnerTab(Screen screen) {
        super(screen);
    }

    /** Marks the stages area as focused when the control gets the focus. */
    protected <T extends Control> T watch(T control) {
        // Each call adds another listener. Returning the control lets construction and watching
        // happen in one expression.
        control.addFocusListener(new OwnerStagesFocusListener(this));
        return control;
    }
}
