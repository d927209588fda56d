package t3.eldanex.gui.collections;

import org.eclipse.swt.widgets.Button;

/**
 * Keeps the validation dialog's OK button in step with its fields: it is enabled when the fields
 * hold valid settings that differ from the collection's.
 */
final class MongoAppController {

    private final ValidationDialog dialog;

    MongoAppController(ValidationDialog dialog) {
        this.dialog = dialog;
    }

    void updateState() {
        Button ok = dialog.okButton();
        // Until the button bar exists there is no button, and after closing it is disposed; both
        // cases are ignored.
        if (ok == null || ok.isDisposed()) {
            return;
        }
        CollectionValidation wanted = dialog.readFields();
        CollectionValidation current = dialog.current();
        // An unreadable validator (null) always disables OK. A failed read enables it for any
        // valid fields, since the real settings are unknown.
        ok.setEnabled(wanted != null && (current.error != null || !wanted.hasSameValidation(current)));
    }
}
