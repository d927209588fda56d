package t3.utils.gui.transfer;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

/**
 * Supplies the fixed accessible name "Next" to assistive technologies.
 */
class NextButtonAccessibility extends AccessibleAdapter {
    NextButtonAccessibility(final TransferController _owner) {
        owner = _owner;
    }

    public void getName(final AccessibleEvent _event) {
        _event.result = "Next";
    }

    final TransferController owner;
}
