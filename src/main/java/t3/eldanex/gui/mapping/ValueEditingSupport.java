/*
 * Edits a MappingRow's value cell. The editor starts from the override text or, if there is none,
 * the native display string. On commit the override is set, or cleared when the text equals the
 * native display string, and then both the viewer and the rest of the context refresh.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.sqlexport.MappingRow;
import t3.utils.widgets.ViewerEditingSupportBase;

class ValueEditingSupport extends ViewerEditingSupportBase {
	final ValueTableContext context;

	ValueEditingSupport(ValueTableContext context, TableViewer viewer) {
		super(viewer);
		this.context = context;
	}

	@Override
	protected Object getValue(Object element) {
		// Elements that are not rows edit as an empty string, and their commits are ignored.
		if (!(element instanceof MappingRow))
			return "";

		MappingRow row = (MappingRow) element;

		if (row.cell().isOverridden())
			return row.cell().overrideText();

		return row.cell().dataType().toNativeDisplayString(context.formatProvider.getFormat(),
				row.cell());
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (!(element instanceof MappingRow))
			return;

		MappingRow row = (MappingRow) element;
		String stringValue = (String) value;

		if (!row.cell().dataType().toNativeDisplayString(context.formatProvider.getFormat())
				.equals(stringValue)) {
			row.cell().setOverride(stringValue);
		} else {
			row.cell().clearOverride();
		}

		context.viewer.refresh();
		context.refreshAll();
	}
}
