/*
 * Builds a fresh context menu on each menu request over the weights table. Its up and down items
 * swap the selected field with its neighbour through the panel's moveField.
 */
package t3.eldanex.gui.geoindex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

/**
 * The context menu of the weights table: move the selected field up or down.
 */
class FieldTableMenuListener implements MenuDetectListener {
	final TextIndexOptionsPanel owner;

	FieldTableMenuListener(TextIndexOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void menuDetected(MenuDetectEvent e) {
		TableItem selected = owner.getSelectedItem();
		// Without a selected row, no menu is shown at all.
		if (selected == null) {
			return;
		}
		int index = owner.fieldTable.indexOf(selected);
		Menu menu = new Menu(owner.fieldTable);
		// The first row can't move up and the last can't move down; in a table of 3 rows, the row
		// at index 2 gets Move down turned off.
		add(menu, "Move up", index > 0,
				() -> owner.moveField(index, index - 1, TextIndexOptionsPanel.MODE_SWAP));
		add(menu, "Move down", index < owner.fieldTable.getItemCount() - 1,
				() -> owner.moveField(index, index + 1, TextIndexOptionsPanel.MODE_SWAP));
		menu.setLocation(e.x, e.y);
		menu.setVisible(true);
	}

	private static void add(Menu menu, String text, boolean enabled, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.setEnabled(enabled);
		item.addListener(SWT.Selection, event -> action.run());
	}
}
