/*
 * Launches a selected link's text, which for an SWT Link with an anchor is its href, through
 * Program.launch using the system's associated handler.
 */
package t3.common.license.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class OpenLinkListener extends SelectionAdapter {

    final ImportLicenseDialog dialog;

    OpenLinkListener(ImportLicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(e.text);
    }
}
