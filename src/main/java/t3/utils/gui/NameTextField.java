package t3.utils.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** A one-line field for a name; its value is empty while the text is blank. */
public class NameTextField extends Composite {

    private final Text text;

    public NameTextField(Composite parent, String initialText) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, SWT.BORDER | SWT.SINGLE);
        setText(initialText);
    }

    /** An empty field showing the hint. */
    public NameTextField(Composite parent, String hint, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, style | SWT.SINGLE);
        text.setMessage(hint);
    }

    public Optional<String> getOptionalText() {
        return getTextValue();
    }

    public void setText(String value) {
        text.setText(value == null ? "" : value);
        text.selectAll();
    }

    public String getText() {
        return text.getText();
    }

    /** The name, empty when the field is blank. */
    public Optional<String> getTextValue() {
        String value = text.getText();
        return value.isBlank() ? Optional.empty() : Optional.of(value);
    }

    public void addChangeListener(TextChangeListener listener) {
        text.addListener(SWT.Modify, e -> listener.textChanged());
    }

    @Override
    public boolean setFocus() {
        return text.setFocus();
    }
}
