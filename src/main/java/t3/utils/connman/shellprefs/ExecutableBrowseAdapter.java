/*
 * Browse button beside the custom executable field: lets the user pick any file, puts its absolute
 * path in the field and selects the custom-path radio.
 */
package t3.utils.connman.shellprefs;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilters;
import t3.utils.widgets.FileChooser;

class ExecutableBrowseAdapter extends SelectionAdapter {

    final IntelliShellPreferencesPanel owner;

    ExecutableBrowseAdapter(IntelliShellPreferencesPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        FileChooser fileChooser = (FileChooser) new FileChooser(owner.getShell(), "Select Executable Path")
                .withFilters(FileFilters.ALL_FILES);

        File result = fileChooser.open();
        if (result != null) {
            // Setting a radio from code does not clear its siblings in SWT, so both radios are set
            // by hand.
            owner.pathButton.setSelection(false);
            owner.customPathButton.setSelection(true);
            owner.executablePathText.setText(result.getAbsolutePath());
            // Moves the caret to the end so the file name stays visible.
            owner.executablePathText.setSelection(result.getAbsolutePath().length());
            owner.executablePathText.setFocus();
        }
    }
}
