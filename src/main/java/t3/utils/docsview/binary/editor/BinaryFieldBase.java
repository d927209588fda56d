/*
 * Base composite for binary-value editors. It stores the BSON subtype id and requires subclasses
 * to convert between their widgets and a byte array through readValue and writeValue.
 */
package t3.utils.docsview.binary.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class BinaryFieldBase extends Composite {
	protected int subtype;

	public BinaryFieldBase(Composite composite, int subtypeId) {
		super(composite, SWT.NONE);
		this.subtype = subtypeId;
	}

	public int getSubtype() {
		return subtype;
	}

	public abstract byte[] readValue() throws IllegalArgumentException;

	public abstract void writeValue(byte[] value);
}
