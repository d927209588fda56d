package t3.history.options;

/**
 * Whether an edit offers to record the documents it changes in the collection history, and the
 * user's choice.
 */
public interface HistoryOptions {

    /** The dialog shows the history choice at all. */
    boolean isApplicable();

    boolean isHistoryAvailable();

    boolean isHistoryEnabled();

    /** Updated documents are recorded. */
    boolean isRecordingEnabled();

    /**
     * Stores the user's choice of whether the changed documents are recorded.
     */
    void setUpdateHistory(boolean record);
}
