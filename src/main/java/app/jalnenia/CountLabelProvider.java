/*
 * Supplies a table column's text: each element is cast to ScanAction, and its document count is
 * formatted with US digit grouping, so 1234567 becomes 1,234,567.
 */
package app.jalnenia;

import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class CountLabelProvider extends ColumnLabelProvider
{
	final CollectionHistoryTab tab;

	CountLabelProvider(final CollectionHistoryTab tab)
	{
		super();
		this.tab = tab;
	}

	@Override
	public String getText(final Object element)
	{
		final long documentCount = ((ScanAction)element).entry.getDocumentCount();
		return (NumberFormat.getNumberInstance(Locale.US).format(documentCount));
	}
}
