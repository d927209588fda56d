package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sets the owner's enabled flag when a selection is made.
 */
class FlagSelectionListener extends SelectionAdapter {
	/**
	 * Its enabled flag is set, never cleared, here.
	 */
	final FlagHolder owner;
	FlagSelectionListener(FlagHolder owner) {
		super();
		this.owner = owner;
	}
	
	/**
     * Sets the enabled flag to true.
     * @param e The selection event.
     */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Once set, the flag stays true. Clearing it is up to the owner.
		owner.enabled = true;
	}
}
