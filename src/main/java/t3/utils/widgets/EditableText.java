package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** A text field made by a {@link WidgetFactory}; Ctrl+A (Cmd+A) selects all of its text. */
public class EditableText extends Text {

    private final WidgetFactory factory;

    public EditableText(WidgetFactory factory, Composite parent, int style) {
        super(parent, style);
        this.factory = factory;
        addListener(SWT.KeyDown, e -> {
            // MOD1 is Ctrl, or Cmd on macOS; both letter cases are accepted.
            if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'a' || e.keyCode == 'A')) {
                selectAll();
                // Keeps the key from also typing a letter.
                e.doit = false;
            }
        });
    }

    public WidgetFactory getFactory() {
        return factory;
    }

    /**
     * Without this override SWT refuses subclasses of Text made outside its own packages.
     */
    @Override
    protected void checkSubclass() {
        // a plain Text with an extra key binding
    }
}
