/*
 * Switches the import unit's embedded-document option from the check box.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** The "Enable embedded document creation" check box. */
class EmbeddedDocsListener extends SelectionAdapter {

    final SqlImportTab owner;
    final Button button;

    EmbeddedDocsListener(SqlImportTab owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads the button's current selection, not the event, so the option always matches the
        // box. The columns are then refreshed and the tab is marked as changed.
        owner.importUnit.getOptions().setEmbeddedDocsEnabled(button.getSelection());
        owner.refreshColumns();
        owner.markDirty();
    }
}
