/*
 * Puts the clicked link's href, which is the codec example, into the editor's text field; this
 * triggers the field's hint and example refresh.
 */
package t3.utils.docsview.binary.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HintLinkListener extends SelectionAdapter {

	final ExampleTextEditor owner;

	HintLinkListener(ExampleTextEditor owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.textField.setText(e.text);
	}

}
