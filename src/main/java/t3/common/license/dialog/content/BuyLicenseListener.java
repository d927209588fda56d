/*
 * On selection, opens the free-trial link with the system's associated handler, tagged with the
 * freetrialexpire source, the dialog medium and the inapp placement; UpsellDialog attaches it to
 * its Buy button.
 */
package t3.common.license.dialog.content;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ExternalLinks;

class BuyLicenseListener extends SelectionAdapter {

    final UpsellDialog upsellDialog;

    BuyLicenseListener(UpsellDialog upsellDialog) {
        this.upsellDialog = upsellDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(ExternalLinks.freeTrialLink
                .source("freetrialexpire")
                .medium("dialog")
                .placement("inapp")
                .getUrl());
    }
}
