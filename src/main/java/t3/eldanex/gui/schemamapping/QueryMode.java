package t3.eldanex.gui.schemamapping;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** The name editor of the field name dialog: text and message in the same composite. */
class QueryMode extends FieldNameEditor {

    /**
     * The text and its message share one parent composite.
     */
    private QueryMode(Composite parent, NameSetHolder field) {
        super(parent, parent, field);
    }

    static QueryMode create(Composite parent, NameSetHolder field) {
        return new QueryMode(parent, field);
    }

    void setOnNameChanged(Consumer<String> listener) {
        addChangeListener(listener);
    }

    Text getTextWidget() {
        return getTextControl();
    }
}
