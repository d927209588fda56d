package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Open field masking editor" button of the SQL import. */
class OpenMaskingEditorListener extends SelectionAdapter {

    final SqlImportTab owner;

    /**
     * Holds the tab only to call back into it; no state of its own.
     */
    OpenMaskingEditorListener(SqlImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openMaskingEditor();
    }
}
