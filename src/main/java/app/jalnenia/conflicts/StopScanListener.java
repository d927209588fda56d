package app.jalnenia.conflicts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** "Stop scan": cancels the running scan and shows the tab's first panel again. */
class StopScanListener extends SelectionAdapter {

    final ConflictScanTab tab;

    StopScanListener(ConflictScanTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only a scan that is still running is cancelled. The spinner and panel are reset even
        // when no scan ran.
        if (tab.activeOperation != null && tab.activeOperation.isRunning()) {
            tab.activeOperation.cancel();
        }
        tab.spinner.stop();
        tab.showDefaultPanel();
    }
}
