package t3.utils.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** A one-line field for a name; its value is empty while the text is blank. */
public class NameTextField extends Composite {

    private final Text text;

    public NameTextField(Composite parent, String initialText) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        // SINGLE makes a one-line field.
        text = new Text(this, SWT.BORDER | SWT.SINGLE);
        setText(initialText);
    }

    /** An empty field showing the hint. */
    public NameTextField(Composite parent, String hint, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        // SINGLE is added unless the style asks for MULTI, since the two exclude each other.
        text = new Text(this, (style & SWT.MULTI) != 0 ? style : style | SWT.SINGLE);
        // The hint shows only while the field is empty.
        text.setMessage(hint);
    }

    public Optional<String> getOptionalText() {
        return getTextValue();
    }

    public void setText(String value) {
        // Null becomes empty text, because Text.setText rejects null.
        text.setText(value == null ? "" : value);
        // The whole text is selected, so typing replaces it.
        text.selectAll();
    }

    public String getText() {
        return text.getText();
    }

    /** The name, empty when the field is blank. */
    public Optional<String> getTextValue() {
        String value = text.getText();
        // Whitespace alone counts as blank: "  " gives empty. " a " is returned untrimmed.
        return value.isBlank() ? Optional.empty() : Optional.of(value);
    }

    public void addChangeListener(TextChangeListener listener) {
        // Modify fires on every change, including those made by setText and clear.
        text.addListener(SWT.Modify, e -> listener.textChanged());
    }

    /** Same as {@link #getTextValue()}. */
    public Optional<String> getValue() {
        return getTextValue();
    }

    /** Same as {@link #addChangeListener(TextChangeListener)}. */
    public void addTextChangeListener(TextChangeListener listener) {
        addChangeListener(listener);
    }

    @Override
    public void addKeyListener(KeyListener listener) {
        // Key listeners go on the inner Text, which receives the keys while the user types.
        text.addKeyListener(listener);
    }

    /** Takes the focus away from the field, to the composite that holds it. */
    public void clearFocus() {
        getParent().forceFocus();
    }

    @Override
    public boolean setFocus() {
        // The focus goes to the inner Text, not to the composite.
        return text.setFocus();
    }

    /** The filter typed in the field, empty while it is blank. */
    public Optional<String> getFilterText() {
        return getTextValue();
    }

    /** Same as {@link #getFilterText()}. */
    public Optional<String> getFilter() {
        return getTextValue();
    }

    public void clear() {
        text.setText("");
    }

    /** The listener hears of each change of the filter text. */
    public void addFilterListener(FilterListener listener) {
        text.addListener(SWT.Modify, e -> listener.filterChanged());
    }
}
