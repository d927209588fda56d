package t3.utils.transfer.model.io;

import java.util.Iterator;

import org.bson.Document;

/** Reads the documents of a transfer's source one after the other; closing frees its cursor. */
public interface RecordReader extends Iterator<Document>, AutoCloseable {

    /**
     * Narrowed to throw no checked exception, so try-with-resources needs no catch.
     */
    @Override
    void close();
}
