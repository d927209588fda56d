/*
 * Each time the language control is selected, runs the panel's applyOptions on the definition that
 * Content returns, so the definition follows the control right away.
 */
package t3.eldanex.gui.geoindex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Takes the chosen default language into the index definition.
 */
class LanguageSelectionListener extends SelectionAdapter {
	final TextIndexOptionsPanel owner;
	final Content content;

	LanguageSelectionListener(TextIndexOptionsPanel owner, Content content) {
		this.owner = owner;
		this.content = content;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.applyOptions(content.getIndexDefinition());
	}
}
