/*
 * Column label provider for MongoMapping rows. Placeholders show a dash and no icon, while other
 * mappings show the display text and icon of the MongoMappingType found for their class. Any other
 * element falls back to the base provider, and foreground colors come from the supplied function.
 */
package t3.eldanex.gui.mapping;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.sqlexport.mongomappings.MongoMapping;
import t3.utils.sqlexport.mongomappings.MongoMappingType;

class MappingLabelProvider extends ColumnLabelProvider {
	final MappingLabelContext context;
	final BiFunction foregroundFunction;

	MappingLabelProvider(MappingLabelContext context, BiFunction foregroundFunction) {
		this.context = context;
		this.foregroundFunction = foregroundFunction;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof MongoMapping) {
			MongoMapping mapping = (MongoMapping) element;
			if (mapping.isPlaceholder())
				return "-";
			MongoMappingType type = MongoMappingType.forClass(mapping.getClass());
			// A class with no matching type shows "<unknown>".
			return type != null ? type.getDisplayText() : "<unknown>";
		}

		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof MongoMapping) {
			MongoMapping mapping = (MongoMapping) element;
			if (mapping.isPlaceholder())
				return null;
			return MongoMappingType.forClass(mapping.getClass()).getIconImage();
		}
		return super.getImage(element);
	}

	@Override
	public Color getForeground(Object element) {
		// The function receives the element and the base color, and its result is used as is, so
		// it must return a Color or null.
		return (Color) foregroundFunction.apply(element, super.getForeground(element));
	}
}
