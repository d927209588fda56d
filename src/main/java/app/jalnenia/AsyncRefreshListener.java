/*
 * Handles a selection event by handing the owner tab's reloadActions call, together with the tab's
 * shell, to GuardedRunner.run.
 */
package app.jalnenia;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AsyncRefreshListener extends SelectionAdapter
{
	final CollectionHistoryTabHolder owner;

	AsyncRefreshListener(final CollectionHistoryTabHolder owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent se)
	{
		t3.history.GuardedRunner.run(() -> owner.tab.reloadActions(), owner.tab.getShell());
	}
}
