/*
 * Shows guidance for picking or typing a binary subtype id. It has no widget for editing bytes: it
 * keeps whatever array writeValue receives and returns it unchanged from readValue.
 */
package t3.utils.docsview.binary.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

public class SubtypeEditor extends BinaryFieldBase {

	/**
	 * Null until writeValue is called; readValue returns it as is, with no copy.
	 */
	byte[] value;

	public SubtypeEditor(Composite composite, int subtypeId) {
		super(composite, subtypeId);

		setLayout(GridLayoutFactory.builder().numColumns(1).equalWidth(false).margins(10, 10).spacing(0, 0).build());

		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setSpan(1, 1)
				.setGrab(true, true).build());
		label.setText(String.format("Select the binary subtype from the list above or type in your "
				+ "custom value, e.g. 0x89%n%nSubtype Ids above 0x80 are reserved for the user " + "space."));
	}

	@Override
	public byte[] readValue() {
		return value;
	}

	@Override
	public void writeValue(byte[] value) {
		this.value = value;
	}
}
