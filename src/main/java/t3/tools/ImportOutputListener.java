package t3.tools;

import t3.utils.docsview.MessageType;

/** Hears what the restore tool reports, line by line (see {@link ImportOutputParser}). */
public interface ImportOutputListener {

    /**
     * The start of a collection's restore; msg is the tool's own line.
     */
    void onCollectionMessage(String db, String collection, String msg, MessageType type);

    void onMessage(String msg, MessageType type);

    /** Bytes of the collection's data read so far, out of all. */
    void onProgress(String db, String collection, long done, long total);

    /**
     * The text of a line that reported a failure of the tool.
     */
    void onError(String msg);

    /** The collection is restored: its number of documents and of failures. */
    void onCollectionDone(String db, String collection, String msg, String documents, String failures);

    /**
     * The closing count of the run; the type is WARNING when any document failed to restore, else
     * NORMAL.
     */
    void onSummary(String msg, MessageType type);
}
