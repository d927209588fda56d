/*
 * Moves a RestoreDialog's paged document view back to its first page. It shows rows 0 to 50,
 * updates the page label, stores the page end on the dialog and recomputes which navigation
 * buttons are enabled.
 */
package app.jalnenia;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class PageNavigationListener extends SelectionAdapter
{
	final RestoreDialog owner;

	final Label pageLabel;

	final ToolItem previousItem;

	final ToolItem nextItem;

	final ToolItem firstItem;

	final Composite container;

	PageNavigationListener(final RestoreDialog owner, final Label pageLabel, final ToolItem previousItem,
		final ToolItem nextItem, final ToolItem firstItem, final Composite container)
	{
		super();
		this.owner = owner;
		this.pageLabel = pageLabel;
		this.previousItem = previousItem;
		this.nextItem = nextItem;
		this.firstItem = firstItem;
		this.container = container;
	}

	@Override
	public void widgetSelected(final SelectionEvent se)
	{
		// shows the first page of 50 documents
		final int start = 0;
		final int end = (start + 50);
		owner.documentsView.showRange(start, end);
		pageLabel.setText(start + " - " + end);
		pageLabel.getParent().layout(true);
		owner.pageEnd = end;
		// With pageEnd at 50, previous needs 50 - 50 > 0 and first needs 0 >= 50, so both turn
		// off; next stays on only when more than 50 documents exist.
		previousItem.setEnabled(owner.pageEnd - 50 > 0);
		nextItem.setEnabled(owner.pageEnd < owner.documentsView.getTotalCount());
		firstItem.setEnabled(owner.pageEnd - 50 >= 50);
		container.layout(true, true);
	}
}
