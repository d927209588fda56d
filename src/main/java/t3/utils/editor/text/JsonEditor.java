package t3.utils.editor.text;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.JsonSyntax;

/**
 * A code editor: the code in a fixed-width font with scroll bars. With the {@link #READ_ONLY}
 * option the code can be selected and copied but not changed.
 */
public class JsonEditor extends Composite {

	public static final int READ_ONLY = 1;

	private final StyledText text;
	private final JsonSyntax syntax;

	public JsonEditor(Composite parent, int style, JsonSyntax syntax, int options) {
		super(parent, style);
		this.syntax = syntax;
		setLayout(new FillLayout());
		text = new StyledText(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setFont(JFaceResources.getTextFont());
		text.setEditable((options & READ_ONLY) == 0);
	}

	public JsonSyntax getSyntax() {
		return syntax;
	}

	public void setText(String code) {
		text.setText(code == null ? "" : code);
	}

	public String getText() {
		return text.getText();
	}

	public boolean isEditable() {
		return text.getEditable();
	}
}
