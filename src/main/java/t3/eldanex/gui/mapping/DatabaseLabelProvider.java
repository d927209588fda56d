/*
 * Labels every element with its String.valueOf text and the single icon it was given, whatever the
 * element is.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/** A database's name with the database icon. */
class DatabaseLabelProvider extends ColumnLabelProvider {
	final DatabaseSelectionDialog owner;
	final Image icon;

	DatabaseLabelProvider(DatabaseSelectionDialog owner, Image icon) {
		this.owner = owner;
		this.icon = icon;
	}

	@Override
	public String getText(Object element) {
		// A null element is shown as the text "null".
		return String.valueOf(element);
	}

	@Override
	public Image getImage(Object element) {
		return icon;
	}
}
