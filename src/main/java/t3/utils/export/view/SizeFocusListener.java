package t3.utils.export.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Resets preview size to the default when the field is left empty.
 * 
 *
 */
class SizeFocusListener extends FocusAdapter {
	final JsonPreview preview;
	
	SizeFocusListener(JsonPreview preview) {
		super();
		this.preview = preview;
	}
	

	@Override
	public void focusLost(FocusEvent e) {
		String text = preview.sizeCombo.getText();
		// Only an empty field is reset; whitespace is left for getPreviewSize to treat as blank.
		// The explicit Modify notification makes addSizeChangeListener listeners see the restored
		// default.
		if(text.isEmpty()) {
			preview.sizeCombo.setText(PreviewSize.getDefaultSize().getSizeAsString());
			preview.sizeCombo.notifyListeners(SWT.Modify, null);
		}
	}
}
