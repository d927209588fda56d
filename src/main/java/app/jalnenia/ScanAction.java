package app.jalnenia;

import t3.history.jalnenia.ConflictStatus;
import t3.history.model.HistoryEntry;

/** A row of the history tab: a recorded action and what its last conflict scan found. */
public class ScanAction {

    public final HistoryEntry entry;

    /**
     * Every row starts as not scanned until a conflict scan sets its status.
     */
    public ConflictStatus conflictStatus = ConflictStatus.NOT_SCANNED;

    public ScanAction(HistoryEntry entry) {
        this.entry = entry;
    }
}
