/*
 * Cell editing for the name column: only non-placeholder MongoNameMapping rows are editable, the
 * editor starts from the mapping's name, and a changed String is stored back.
 */
package t3.eldanex.gui.mapping;

import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;

import app.utils.Messages;
import t3.utils.sqlexport.mongomappings.MongoNameMapping;
import t3.utils.widgets.ViewerEditingSupportBase;

class MappingNameEditingSupport extends ViewerEditingSupportBase {
	public MappingNameEditingSupport(TreeViewer mappingsTreeViewer) {
		super(mappingsTreeViewer);
	}

	@Override
	protected boolean canEdit(Object element) {
		if (element instanceof MongoNameMapping) {
			MongoNameMapping mapping = (MongoNameMapping) element;

			return !mapping.isPlaceholder();
		}
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		return ((MongoNameMapping) element).getName();
	}

	@Override
	protected void setValue(Object element, Object value) {
		MongoNameMapping mapping = (MongoNameMapping) element;

		// Editor values that are not Strings are ignored.
		if (!(value instanceof String))
			return;

		String newText = (String) value;

		// The stored name is the result of Messages.get applied to the typed text; nothing is
		// written when the text equals the current name.
		if (!Objects.equals(newText, mapping.getName()))
			mapping.setName(Messages.get(newText));
	}
}
