/*
 * Shows a MappingRow's override text when its cell is overridden, and otherwise the data type's
 * native display string in the context's current format; other elements show empty text.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.sqlexport.MappingRow;

class ValueLabelProvider extends ColumnLabelProvider {
	final ValueTableContext context;

	ValueLabelProvider(ValueTableContext context) {
		this.context = context;
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof MappingRow))
			return "";

		MappingRow row = (MappingRow) element;
		if (row.cell().isOverridden())
			return row.cell().overrideText();

		return row.cell().dataType()
				.toNativeDisplayString(context.formatProvider.getFormat());
	}
}
