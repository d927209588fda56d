/*
 * Passes each text and image request for an element, unchanged, to the wrapped column label
 * provider.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/** Shows a table's first column through the provider it was given. */
class DelegatingLabelProvider extends ColumnLabelProvider {
	final MappingTableComposite owner;
	final ColumnLabelProvider delegate;

	DelegatingLabelProvider(MappingTableComposite owner, ColumnLabelProvider delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}

	@Override
	public String getText(Object element) {
		// Only text and image are forwarded; fonts, colours and tooltips come from
		// ColumnLabelProvider's own defaults.
		return delegate.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		return delegate.getImage(element);
	}
}
