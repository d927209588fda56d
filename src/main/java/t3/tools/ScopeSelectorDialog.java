package t3.tools;

/** Hears what the dump tool reports, line by line (see {@link ToolOutputParser}). */
public interface ScopeSelectorDialog {

    /**
     * The start of a collection's dump; msg is the tool's own line.
     */
    void onCollectionMessage(String db, String collection, String msg);

    /** Documents of the collection written so far, out of all. */
    void onProgress(String db, String collection, long done, long total);

    /**
     * documents is already parsed to a number, unlike the strings of the restore listener.
     */
    void onCollectionDone(String db, String collection, String msg, long documents);

    void onError(String msg);

    void onMessage(String msg);
}
