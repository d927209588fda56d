package t3.utils.editor.text;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import java.util.function.Supplier;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.JsonSyntax;

/**
 * A code editor: the code in a fixed-width font with scroll bars, not highlighted whatever its
 * {@link JsonSyntax}. With the {@link #READ_ONLY}
 * option the code can be selected and copied but not changed.
 */
public class JsonEditor extends Composite {

	public static final int READ_ONLY = 1;

	private final StyledText text;

	public JsonEditor(Composite parent, int style, JsonSyntax syntax, int options) {
		super(parent, style);
		setLayout(new FillLayout());
		text = new StyledText(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setFont(JFaceResources.getTextFont());
		text.setEditable((options & READ_ONLY) == 0);
	}

	/** A bordered, editable JSON editor. */
	public static JsonEditor create(Composite parent) {
		return new JsonEditor(parent, SWT.BORDER, JsonSyntax.JAVA_JSON, 0);
	}

	public void setText(String code) {
		text.setText(code == null ? "" : code);
	}

	public String getText() {
		return text.getText();
	}

	/** Sets the code (a spec or template shown for editing). */
	public void setSpecText(String code) {
		setText(code);
	}

	/** Gives the current code each time it is asked. */
	public Supplier<String> getValueSupplier() {
		return this::getText;
	}

	/** Told when the editor's text gains or loses the focus. */
	public void addEditorFocusListener(FocusListener listener) {
		text.addFocusListener(listener);
	}

	public void addModifyListener(ModifyListener listener) {
		text.addModifyListener(listener);
	}

	/** The editor's text widget. */
	public EditorViewer getViewer() {
		return new EditorViewer(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
	}

	/** Access to the text widget of the editor. */
	public static final class EditorViewer {
		private final StyledText widget;

		EditorViewer(StyledText widget) {
			this.widget = widget;
		}

		public StyledText getTextWidget() {
			return widget;
		}

		public StyledText getControl() {
			return widget;
		}
	}

	public boolean isEditable() {
		return text.getEditable();
	}

	public void setEditable(boolean editable) {
		text.setEditable(editable);
	}

	public int getLineHeight() {
		return text.getLineHeight();
	}

	/** The width of a tab, in spaces. */
	public void setIndentation(int spaces) {
		text.setTabs(spaces);
	}

	/** Typing or pasting that would make the code longer than this is refused. */
	public void setMaxLength(int maxLength) {
		text.addVerifyListener(e -> {
			if (text.getCharCount() - (e.end - e.start) + e.text.length() > maxLength) {
				e.doit = false;
			}
		});
	}

	/** Selects the characters from start to end (the caret goes to end). */
	public void setSelection(int start, int end) {
		text.setSelection(start, end);
	}
}
