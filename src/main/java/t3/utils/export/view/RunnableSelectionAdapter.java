/*
 * Adapts a Runnable to a selection listener, so JsonPreview's page buttons run their page-turning
 * action on each click.
 */
package t3.utils.export.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionAdapter extends SelectionAdapter {
	final Runnable action;

	RunnableSelectionAdapter(Runnable a) {
		super();
		action = a;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		action.run();
	}
}
