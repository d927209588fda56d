/*
 * Holds a documents view's history choices and answers the HistoryOptions queries with them: the
 * three constructor flags never change, while the update and delete switches start false and
 * change only through their setters.
 */
package t3.app.settings;

import t3.history.options.HistoryOptions;

/**
 * The collection history choices of a documents view's edits: whether the history is offered
 * ({@link #isHistoryEnabled()}), available for the view's collection, and whether updated or
 * deleted documents are recorded.
 */
public class DocsViewOptions implements HistoryOptions {

    /**
     * Backs both isHistoryEnabled and isApplicable, so the two always report the same value.
     */
    private final boolean historyEnabled;
    private final boolean available;
    private final boolean collection;
    /**
     * Read by isRecordingEnabled, so turning this switch on is what makes the options report
     * recording.
     */
    private boolean updateHistory;
    private boolean deleteHistory;

    public DocsViewOptions(boolean historyEnabled, boolean available, boolean collection) {
        this.historyEnabled = historyEnabled;
        this.available = available;
        this.collection = collection;
    }

    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean hasCollection() {
        return collection;
    }

    public boolean isUpdateHistory() {
        return updateHistory;
    }

    @Override
    public void setUpdateHistory(boolean updateHistory) {
        this.updateHistory = updateHistory;
    }

    public boolean isDeleteHistory() {
        return deleteHistory;
    }

    public void setDeleteHistory(boolean deleteHistory) {
        this.deleteHistory = deleteHistory;
    }

    @Override
    public boolean isApplicable() {
        return historyEnabled;
    }

    /**
     * Same value as isAvailable, under the interface's name.
     */
    @Override
    public boolean isHistoryAvailable() {
        return available;
    }

    @Override
    public boolean isRecordingEnabled() {
        return updateHistory;
    }
}
