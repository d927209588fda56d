package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The button of the collapsed preview bar: shows the output preview again. */
class CollapsedBarButtonListener extends SelectionAdapter {

    final SqlImportTab owner;

    CollapsedBarButtonListener(SqlImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Makes the same call as clicks on the bar and its label.
        owner.hidePreview();
    }
}
