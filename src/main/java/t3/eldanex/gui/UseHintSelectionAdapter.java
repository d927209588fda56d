package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Use index hint" check box turns the hint on or off. */
class UseHintSelectionAdapter extends SelectionAdapter {

    final IndexHintComposite composite;

    UseHintSelectionAdapter(IndexHintComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The check box's state after the click decides: checked turns the hint on.
        composite.setUseHint(composite.useHintButton.getSelection());
    }
}
