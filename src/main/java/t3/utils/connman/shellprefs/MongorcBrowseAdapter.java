/*
 * Browse button for the mongorc.js path: opens a chooser that filters for JavaScript files with an
 * all-files option. On a pick, it ticks the check box, fills and enables the field, and focuses it
 * with the caret at the end.
 */
package t3.utils.connman.shellprefs;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilters;
import t3.utils.widgets.FileChooser;

class MongorcBrowseAdapter extends SelectionAdapter {

    final IntelliShellPreferencesPanel owner;

    MongorcBrowseAdapter(IntelliShellPreferencesPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        FileChooser fileChooser = (FileChooser) new FileChooser(owner.getShell(), "Select mongorc.js Path")
                .withFilters(FileFilters.JAVASCRIPT_FILES, FileFilters.ALL_FILES);

        File result = fileChooser.open();
        // Nothing changes when open returns null.
        if (result != null) {
            owner.mongorcCheckbox.setSelection(true);
            owner.mongorcPathText.setText(result.getAbsolutePath());
            owner.mongorcPathText.setSelection(result.getAbsolutePath().length());
            owner.mongorcPathText.setEnabled(true);
            owner.mongorcCheckbox.setSelection(true);
            owner.mongorcPathText.setFocus();
        }
    }
}
