package t3.utils.export.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

import app.utils.export.CopyOperation;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners.MaskingListener;
import t3.utils.tree.Operation;

/**
 * One part of an import job: a source whose documents go into a target collection, masked by the
 * target's masking unit.
 */
public abstract class ImportEntry {

    /**
     * Documents are masked and written in groups of this size, and progress is reported after each
     * group.
     */
    static final int BATCH_SIZE = 500;

    protected final ImportTarget target;

    protected ImportEntry(ImportTarget target) {
        this.target = target;
    }

    public ImportTarget getTarget() {
        return target;
    }

    /** The entry in a few words, e.g. "users.json into shop.users". */
    public abstract String describe();

    /** Why the entry cannot be imported as it stands; null when it can. */
    public String check() {
        return null;
    }

    /** Imports the entry's documents, reporting on the operation; the number of documents written. */
    public abstract long run(Operation operation) throws Exception;

    /**
     * Writes the documents into the target in batches, each masked by the masking unit, a document
     * whose _id is taken handled as the target's copy mode says; returns how many were written.
     */
    protected long write(Iterator<Document> documents, long total, Operation operation) {
        MongoCollection<Document> collection = target.open();
        MaskingListener listener = new MaskingListener();
        List<Document> batch = new ArrayList<>();
        long read = 0;
        long written = 0;
        // With no documents nothing is masked or written, and the final message reads 0 of 0.
        while (documents.hasNext()) {
            batch.add(documents.next());
            read++;
            // The last, shorter batch is flushed when the iterator runs dry, e.g. 1,234 documents
            // make batches of 500, 500 and 234.
            if (batch.size() == BATCH_SIZE || !documents.hasNext()) {
                // Cancellation is checked only between batches; the batches written before it stay
                // written.
                if (Thread.currentThread().isInterrupted()) {
                    throw new IllegalStateException("Cancelled");
                }
                for (Document document : target.getMaskingUnit().mask(batch, listener)) {
                    // A document counts only when the copy mode let it be written, so written can
                    // be lower than read.
                    if (CopyOperation.write(collection, document, target.getCopyMode())) {
                        written++;
                    }
                }
                batch.clear();
                operation.setProgress(read, total);
            }
        }
        // One listener gathers the masking messages of all batches; they are reported once, at the
        // end.
        listener.getMessages().forEach(message -> operation.addMessage(message.toString()));
        operation.addMessage(String.format("%,d of %,d documents written to %s.%s", written, read, target.getDatabase(),
                target.getCollection()));
        return written;
    }
}
