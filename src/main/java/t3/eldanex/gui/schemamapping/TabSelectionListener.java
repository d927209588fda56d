package t3.eldanex.gui.schemamapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Switching between the new and the reuse page: the reuse page is always valid. */
class TabSelectionListener extends SelectionAdapter {
    final SourceSelectionDialog dialog;

    TabSelectionListener(SourceSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Any tab but the new one counts as valid; on the new tab, valid means its import settings
        // are not null. Validity changes only on a tab switch.
        dialog.valid = dialog.tabFolder.getSelection() != dialog.newTab || dialog.getImportSettings() != null;
    }
}
