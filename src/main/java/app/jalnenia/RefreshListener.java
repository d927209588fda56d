/*
 * Handles a selection event by calling refreshActions on the owner's tab directly, without the
 * GuardedRunner wrapper.
 */
package app.jalnenia;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter
{
	final CollectionHistoryTabHolder owner;

	RefreshListener(final CollectionHistoryTabHolder owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent se)
	{
		owner.tab.refreshActions();
	}
}
