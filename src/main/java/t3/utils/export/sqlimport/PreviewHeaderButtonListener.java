package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The button of the output preview's header: collapses the preview into a bar. */
class PreviewHeaderButtonListener extends SelectionAdapter {

    final SqlImportTab owner;

    PreviewHeaderButtonListener(SqlImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only forwards the click; the tab decides how the preview is laid out.
        owner.showPreview();
    }
}
