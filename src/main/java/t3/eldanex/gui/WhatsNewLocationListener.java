/*
 * Browser location listener for the What's new page. It cancels every navigation except to
 * about:blank, and hides the What's new panel when the tutorial close link is followed. For http
 * and https links, video links are allowed to load in the embedded browser and any other link is
 * handed to the desktop's associated program.
 */
package t3.eldanex.gui;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

class WhatsNewLocationListener extends LocationAdapter {

    final AppWindow owner;

    WhatsNewLocationListener(AppWindow owner) {
        this.owner = owner;
    }

    public void changing(LocationEvent e) {
        // Navigation is cancelled first for every location other than about:blank; only the
        // video-link branch below allows it again.
        if (!e.location.equals("about:blank")) {
            e.doit = false;
        }

        if (e.location.equals("three://tutorial/close")) {
            owner.getWhatsNewPanel().setHidden(true);
        }
        Logger.debug("Browser: location listener: {0}", e);

        if (e.location.startsWith("http://") || e.location.startsWith("https://")) {

            // Video links stay in the embedded browser; any other link is
            // opened in the desktop browser.

            if (e.location.contains("youtube") || e.location.contains("vendor.example/videos/")) {
                e.doit = true;
            } else {
                try {
                    // Launching the link externally leaves the embedded browser on its current
                    // page, because doit stays false.
                    Program.launch(e.location);
                } catch (Exception e2) { // program.launch can throw various exceptions
                    Logger.error(e2, "Failed to open a link from the What's new page.");
                }
            }

        }
    }

}
