package t3.utils.editor.text;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.editor.JsonSyntax;
import t3.utils.widgets.GridLayoutFactory;

/**
 * A code editor: the code in a fixed-width font with scroll bars, not highlighted whatever its
 * {@link JsonSyntax}. With the {@link #READ_ONLY}
 * option the code can be selected and copied but not changed.
 */
public class JsonEditor extends Composite {

	/**
	 * A bit flag for the options argument; options 0 gives an editable editor.
	 */
	public static final int READ_ONLY = 1;

	private final StyledText text;

	public JsonEditor(Composite parent, int style, JsonSyntax syntax, int options) {
		super(parent, style);
		setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		text = new StyledText(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		text.setFont(JFaceResources.getTextFont());
		// Editable unless the READ_ONLY bit is set, e.g. options 1 is read-only and 0 is editable.
		text.setEditable((options & READ_ONLY) == 0);
	}

	/** An editor whose text widget the handler equips (with suggestions, for one). */
	public JsonEditor(Composite parent, int style, JsonSyntax syntax, int options, Consumer<StyledText> handler) {
		this(parent, style, syntax, options);
		// The handler runs after the widget is fully set up, so it sees the font and the editable
		// state.
		handler.accept(text);
	}

	/** A bordered, editable JSON editor. */
	public static JsonEditor create(Composite parent) {
		return new JsonEditor(parent, SWT.BORDER, JsonSyntax.JAVA_JSON, 0);
	}

	public void setText(String code) {
		// Null is shown as an empty editor.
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
	/** Selects the characters from start to end. */
	public void select(int start, int end) {
		text.setSelection(start, end);
	}

	public Supplier<String> getValueSupplier() {
		// Reads the text on each get, not when the supplier is made.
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
		// Each call makes a new wrapper around the same widget.
		return new EditorViewer(text);
	}

	public EditorViewer getSourceViewer() {
		return getViewer();
	}

	/** The text's context menu, made on first use: cut, copy, paste and select all, then what others add. */
	public Menu getContextMenu() {
		// Built only on the first call; later calls return the same menu.
		if (text.getMenu() == null) {
			Menu menu = new Menu(text);
			// The items are rebuilt on every show, so Cut and Paste follow the editable state at
			// that moment.
			menu.addListener(SWT.Show, e -> {
				// Drops the last show's items so they do not pile up.
				for (MenuItem item : menu.getItems()) {
					item.dispose();
				}
				// Cut and Paste are disabled in a read-only editor; Copy and Select All always
				// work. "&" marks the mnemonic letter.
				menuItem(menu, "Cu&t", text::cut).setEnabled(text.getEditable());
				menuItem(menu, "&Copy", text::copy);
				menuItem(menu, "&Paste", text::paste).setEnabled(text.getEditable());
				menuItem(menu, "Select &All", text::selectAll);
			});
			text.setMenu(menu);
		}
		return text.getMenu();
	}

	private static MenuItem menuItem(Menu menu, String label, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(label);
		item.addListener(SWT.Selection, e -> action.run());
		return item;
	}

	/** Shows a notice line above the code, one per key. */
	public void showBanner(Object key, String message) {
		// Removes any banner with the same key first, so there is at most one per key.
		hideBanner(key);
		Label banner = new Label(this, SWT.WRAP);
		banner.setData(key);
		banner.setText(message);
		banner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Banners go above the text widget, not after it in child order.
		banner.moveAbove(text);
		// Without a new layout the added label would not get space.
		layout(true);
	}

	public void hideBanner(Object key) {
		for (Control child : getChildren()) {
			// The key must not be null. Matches only labels whose data equals the key.
			if (child instanceof Label && key.equals(child.getData())) {
				child.dispose();
				layout(true);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Sets the text widget's own enabled state too, not only the composite's.
		text.setEnabled(enabled);
	}

	/** Access to the text widget of the editor. */
	public static final class EditorViewer {
		private final StyledText widget;

		EditorViewer(StyledText widget) {
			this.widget = widget;
		}

		/** The text widget, {@code null} once it is disposed (as a JFace viewer's). */
		public StyledText getTextWidget() {
			// getControl below returns the widget even when it is disposed.
			return widget.isDisposed() ? null : widget;
		}

		public StyledText getControl() {
			return widget;
		}

		/** Told after each change of the text. */
		public void addTextListener(ModifyListener listener) {
			widget.addModifyListener(listener);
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
		// StyledText takes the tab width in characters.
		text.setTabs(spaces);
	}

	/** Typing or pasting that would make the code longer than this is refused. */
	public void setMaxLength(int maxLength) {
		text.addVerifyListener(e -> {
			// The length after the edit is the current count, minus the replaced range, plus the
			// new text. E.g. 10 chars with 2 replaced by 5 gives 13, which a maximum of 12
			// refuses. Each call adds another listener, so the smallest maximum set applies.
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
