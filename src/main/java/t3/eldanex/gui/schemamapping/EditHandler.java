package t3.eldanex.gui.schemamapping;

import org.apache.commons.lang3.function.TriConsumer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.mapping.QueryMode;

/** A mapping view with a context menu built for the current selection, and edits reported to a handler. */
abstract class EditHandler extends Composite {
    /**
     * By default an edit just renames the field to the new value; the old value is not used.
     */
    TriConsumer<QueryMode, String, String> onValueEdited = (field, oldValue, newValue) -> field.setName(newValue);

    EditHandler(Composite parent, int style) {
        super(parent, style);
    }

    abstract void fillMenu(Menu menu);

    void fillContextMenu(Menu menu) {
        fillMenu(menu);
    }
}
