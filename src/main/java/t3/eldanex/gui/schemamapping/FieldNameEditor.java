/*
 * Builds a single-line text field and a message label for entering a field name; the two may sit
 * in different parents, and the text starts from the holder's current name. Each edit runs the
 * validation again and shows its message, which is empty when the name is valid. It then passes
 * the new text to each registered listener in the order they were added.
 */
package t3.eldanex.gui.schemamapping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A field name entry with a message below it: a name is valid unless it is taken (one of the
 * holder's names), starts with '$' or holds a '.'.
 */
class FieldNameEditor {
    private final Text text;
    private final Label message;
    private final NameSetHolder names;
    private final List<Consumer<String>> listeners = new ArrayList<>();

    FieldNameEditor(Composite textParent, Composite messageParent, NameSetHolder names) {
        this.names = names;
        text = new Text(textParent, SWT.BORDER | SWT.SINGLE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        message = new Label(messageParent, SWT.NONE);
        message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (names != null && names.getName() != null) {
            text.setText(names.getName());
        }
        text.addModifyListener(e -> {
            message.setText(validationMessage());
            listeners.forEach(l -> l.accept(text.getText()));
        });
    }

    static FieldNameEditor create(Composite textParent, Composite messageParent, NameSetHolder names) {
        return new FieldNameEditor(textParent, messageParent, names);
    }

    /**
     * The checks run in order and the first failure wins, so '$a.b' reports the '$' message and
     * not the '.' one.
     */
    String validationMessage() {
        String name = text.getText();
        if (name.startsWith("$")) {
            return "A field name cannot start with '$'";
        }
        if (name.contains(".")) {
            return "A field name cannot hold '.'";
        }
        // The holder's own current name is exempt from the taken check, so an existing field can
        // keep its name. For example, with 'id' among the columns and 'id' as the holder's name,
        // typing 'id' passes.
        if (names != null && names.columns != null && !name.equals(names.getName()) && names.columns.contains(name)) {
            return "The document has a field of that name already";
        }
        return "";
    }

    boolean isValid() {
        return validationMessage().isEmpty();
    }

    Text getTextControl() {
        return text;
    }

    void addChangeListener(Consumer<String> listener) {
        listeners.add(listener);
    }
}
