/*
 * Selection handler that opens the URL field's current text with the system's associated program.
 */
package t3.utils.connman;

import com.google.common.base.Strings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Text;

class LaunchUrlSelectionListener extends SelectionAdapter {
    LaunchUrlSelectionListener(ConnectionSettingsDialog dialog, Text urlText) {
        this.dialog = dialog;
        this.urlText = urlText;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        final String link = urlText.getText();
        // Null or empty text is skipped, but whitespace-only text is still passed to the launcher.
        if (!Strings.isNullOrEmpty(link)) {
            Program.launch(link);
        }
    }

    final Text urlText;
    final ConnectionSettingsDialog dialog;
}
