/*
 * Keeps the panel's option control enabled exactly when its enable checkbox is checked, updating
 * it on each selection event.
 */
package t3.utils.gui.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxEnableAdapter extends SelectionAdapter {
    final CheckboxOptionPanel panel;

    CheckboxEnableAdapter(CheckboxOptionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.panel.optionControl.setEnabled(this.panel.enableCheckbox.getSelection());
    }
}
