/*
 * Gives screen readers the fixed accessible name "Next" for the control it is attached to.
 */
package t3.utils.gui.transfer;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

import t3.utils.gui.wizard.WizardDialog;

class NextButtonAccessibility extends AccessibleAdapter {
    NextButtonAccessibility(final WizardDialog _owner) {
        owner = _owner;
    }

    /**
     * Sets the name unconditionally, replacing whatever name the event already carried.
     */
    public void getName(final AccessibleEvent _event) {
        _event.result = "Next";
    }

    final WizardDialog owner;
}
