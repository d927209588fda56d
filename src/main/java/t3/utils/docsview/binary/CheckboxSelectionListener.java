/*
 * Copies a checkbox's checked state into its owning BooleanField's model each time the user
 * selects or deselects the checkbox.
 */
package t3.utils.docsview.binary;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxSelectionListener extends SelectionAdapter {
	final Button checkbox;
	final BooleanField owner;

	CheckboxSelectionListener(BooleanField owner, Button checkbox) {
		this.owner = owner;
		this.checkbox = checkbox;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.model.setValue(checkbox.getSelection());
	}

}
