/*
 * Clears the dialog's document selection before reloading its documents view, so the reloaded view
 * starts with nothing selected.
 */
package app.jalnenia;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewRefreshListener extends SelectionAdapter
{
	final RestoreDialog owner;

	ViewRefreshListener(final RestoreDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent se)
	{
		owner.documentsView.resetSelection();
		owner.documentsView.reload();
	}
}
