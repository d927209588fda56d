/*
 * Pops up a menu anchored under a tool item when the item is clicked.
 */
package t3.utils.export.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/** Opens the menu of placeholders below the tool item. */
class PlaceholderMenuListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;
	final ToolItem item;
	final Menu menu;

	PlaceholderMenuListener(ExportSettingsDialog dialog, ToolItem item, Menu menu) {
		this.dialog = dialog;
		this.item = item;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Rectangle bounds = item.getBounds();
		// The item's bounds are relative to its tool bar, so its bottom-left corner (y plus
		// height) is turned into the display coordinates that Menu.setLocation expects.
		Point below = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(below);
		menu.setVisible(true);
	}
}
