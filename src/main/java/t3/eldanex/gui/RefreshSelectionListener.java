/*
 * Forwards every widget selection to the owning handler's refresh, ignoring the event's details.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter
{
	/**
	 * Set once at construction, so every selection reaches the same handler.
	 */
	final TreeSelectionHandler owner;
	
	RefreshSelectionListener(TreeSelectionHandler owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		this.owner.refresh();
	}
}
