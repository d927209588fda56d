/*
 * Turns a Runnable into an SWT selection listener: each selection runs the callback, and a null
 * callback makes selection a no-op. The link bar passed in is only stored.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionAdapter extends SelectionAdapter
{
	final LinkBarFactory myLinkBar;
	final Runnable callback;

	RunnableSelectionAdapter(LinkBarFactory linkBar, Runnable callback)
	{
		super();
		myLinkBar = linkBar;
		this.callback = callback;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// A null callback is allowed and simply ignored.
		if (callback != null)
			callback.run();
	}
}
