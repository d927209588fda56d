package t3.eldanex.gui.geoindex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The "Remove weight" button: removes the selected field from the weights, offers its name in the
 * field combo again and turns itself off until another field is selected.
 */
class ItemHelper extends SelectionAdapter {
	final TextIndexOptionsPanel owner;
	final ToolItem button;
	final Content content;

	ItemHelper(TextIndexOptionsPanel owner, ToolItem button, Content content) {
		this.owner = owner;
		this.button = button;
		this.content = content;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.removeSelected();
		button.setEnabled(false);
		owner.applyOptions(content.getIndexDefinition());
		owner.refreshFieldCombo();
	}
}
