/*
 * Edits binary values of BSON subtypes 3, 4 and 5 as text, through a codec chosen by subtype. Each
 * change to the text field refreshes the codec's hint and the example link, and clicking the link
 * copies the example into the field. readValue parses the text with the codec. writeValue formats
 * bytes with it and falls back to Base64 when formatting fails.
 */
package t3.utils.docsview.binary.editor;

import com.google.common.io.BaseEncoding;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import t3.utils.codecs.ExampleCodec;
import t3.utils.codecs.Md5Codec;
import t3.utils.codecs.OldUuidCodec;
import t3.utils.codecs.UuidCodec;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;

public class ExampleTextEditor extends BinaryFieldBase {

	Text textField;
	Label hintLabel;
	Link exampleLink;

	byte[] value;

	/**
	 * Stays null for any subtype other than 3, 4 or 5. In that case readValue returns null and
	 * writeValue does nothing.
	 */
	ExampleCodec codec;

	public ExampleTextEditor(Composite composite, int subtype) {
		super(composite, subtype);

		// BSON binary subtypes: 3 legacy UUID, 4 UUID, 5 MD5
		switch (subtype) {
			case 3:
				codec = new OldUuidCodec();
				break;

			case 4:
				codec = new UuidCodec();
				break;

			case 5:
				codec = new Md5Codec();
				break;

			default:
				break;
		}

		setLayout(GridLayoutFactory.builder().numColumns(1).equalWidth(false).margins(10, 10).spacing(0, 0).build());

		textField = (Text) WidgetFactory.textFactory.create(this);
		textField.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setSpan(1, 1)
				.setGrab(true, true).build());

		textField.addModifyListener(e -> {
			updateHint();
			updateExample();
		});

		hintLabel = new Label(this, SWT.NONE);
		hintLabel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setGrab(true, true)
				.build());

		exampleLink = new Link(this, SWT.NONE);
		exampleLink.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setSpan(1, 1)
				.setGrab(true, true).build());

		exampleLink.addSelectionListener(new HintLinkListener(this));

		// Fills the link once at construction. The hint label stays empty until the first text
		// change.
		updateExample();
	}

	private void updateExample() {
		String example = codec.getExample();
		// The example serves as both the href and the label, so the link's selection event carries
		// it as e.text for HintLinkListener.
		exampleLink.setText(String.format("Use this example: <a href=\"%s\">%s</a>", example, example));
	}

	private void updateHint() {
		hintLabel.setText("Hint: " + codec.getHint(textField.getText()));
	}

	@Override
	public byte[] readValue() {
		if (null == codec) {
			return null;
		}

		return codec.parse(textField.getText());
	}

	@Override
	public void writeValue(byte[] value) {
		if (null == codec) {
			return;
		}

		try {
			textField.setText(codec.format(value));
			this.value = value;

		} catch (IllegalArgumentException e) {
			textField.setText(BaseEncoding.base64().encode(value));
			this.value = value;
		}
	}
}
