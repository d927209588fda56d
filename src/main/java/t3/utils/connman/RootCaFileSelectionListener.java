/*
 * Browse handler for the root CA field. It opens a file chooser filtered to certificate files,
 * with an all-files option. It writes the chosen file's absolute path into the dialog's root CA
 * text field.
 */
package t3.utils.connman;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilters;
import t3.utils.widgets.FileChooser;

class RootCaFileSelectionListener extends SelectionAdapter {
    RootCaFileSelectionListener(ConnectionSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Present the user with the file selection dialog
        final FileChooser fileChooser =
            (FileChooser) new FileChooser(dialog.getShell(), "Select Root CA Certificate File")
                .withFilters(FileFilters.CERTIFICATE_FILES, FileFilters.ALL_FILES);

        // Open the file chooser
        final File selectedFile = fileChooser.open();
        // A cancelled chooser gives null, which leaves the field's current text unchanged.
        if (selectedFile != null) {
            dialog.rootCaFileText.setText(selectedFile.getAbsolutePath());
        }
    }

    final ConnectionSettingsDialog dialog;
}
