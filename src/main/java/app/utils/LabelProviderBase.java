package app.utils;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.view.model.NamedItem;
import t3.utils.settings.AppSettings;

/** A column's labels of named items; the subclass gives an item's label. */
abstract class LabelProviderBase extends ColumnLabelProvider {

	/**
	 * This class neither keeps nor uses either argument.
	 */
	LabelProviderBase(AppSettings settings, Composite parent) {
	}

	public abstract String getLabel(NamedItem item);

	@Override
	public String getText(Object element) {
		// Elements that are not named items get the default column text.
		return element instanceof NamedItem item ? getLabel(item) : super.getText(element);
	}
}
