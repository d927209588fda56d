/*
 * Copies a source collection into a target collection with its fields masked, running as a
 * background task that works in batches. execute reads the source through one cursor, hands each
 * batch to mask, inserts what comes back and posts the running total to the UI through progress
 * and written. mask shapes every document by the field tree, applies each masking in list order to
 * each document, and shuffles the collected values only across that batch before turning the roots
 * back into documents.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners.MaskingListener;
import t3.eldanex.gui.fieldtree.nodes.TransformationNode;
import t3.utils.concurrent.tasks.BackgroundTask;
import t3.utils.json.DocumentConverter;
import utils.document.DocumentRoot;

/**
 * Writes the masked copy of a collection: each source document is shaped by the field tree, its
 * fields masked and the result inserted into the target. Documents go in batches; shuffled values
 * change places within a batch.
 */
class MaskingRun extends BackgroundTask {

    /**
     * Documents read per batch: with 2500 source documents the batches hold 1000, 1000 and 500,
     * and shuffled values never move between them.
     */
    static final int BATCH_SIZE = 1000;

    private final MongoCollection<Document> source;
    private final MongoCollection<Document> target;
    private final TransformationNode fields;
    private final List<FieldMasking> maskings;
    private final MaskingListener listener;
    private final UiExecutor progress;
    private final java.util.function.IntConsumer written;
    /**
     * Documents written so far. This can differ from the number read, since the field tree may
     * turn one source document into several or none. It is volatile so that getCount on another
     * thread sees the latest total.
     */
    private volatile int count;

    MaskingRun(MongoCollection<Document> source, MongoCollection<Document> target, TransformationNode fields,
            List<FieldMasking> maskings, MaskingListener listener, UiExecutor progress, java.util.function.IntConsumer written) {
        this.source = source;
        this.target = target;
        this.fields = fields;
        this.maskings = maskings;
        this.listener = listener;
        this.progress = progress;
        this.written = written;
    }

    @Override
    public String getTitle() {
        return "Mask " + source.getNamespace() + " into " + target.getNamespace();
    }

    int getCount() {
        return count;
    }

    @Override
    public void execute() {
        List<Document> batch = new ArrayList<>();
        try (MongoCursor<Document> cursor = source.find().iterator()) {
            while (cursor.hasNext()) {
                batch.add(cursor.next());
                // A batch is masked when it is full or when the cursor has nothing left, so the
                // last, shorter batch is still written. An empty source never enters the loop and
                // writes nothing.
                if (batch.size() == BATCH_SIZE || !cursor.hasNext()) {
                    List<Document> masked = mask(batch, fields, maskings, listener);
                    // insertMany rejects an empty list, which a batch gives when the field tree
                    // shapes its documents into none.
                    if (!masked.isEmpty()) {
                        target.insertMany(masked);
                    }
                    count += masked.size();
                    // The lambda runs later on the UI thread, so it takes this copy rather than
                    // reading the field, which may have grown by then.
                    int done = count;
                    progress.execute(() -> written.accept(done));
                    batch.clear();
                }
            }
        }
    }

    /** The documents shaped by the field tree (when given) and masked; shuffling stays within them. */
    static List<Document> mask(List<Document> documents, TransformationNode fields, List<FieldMasking> maskings,
            MaskingListener listener) {
        List<DocumentRoot> roots = new ArrayList<>();
        for (Document document : documents) {
            for (Document shaped : fields == null ? List.of(document) : fields.transform(document)) {
                roots.add(DocumentConverter.fromDocument(shaped));
            }
        }
        // Shuffled values are only collected while masking. flushShuffler writes them back across
        // the whole batch, and unregistering in finally means a failing masking leaves no
        // registration behind for the listener.
        MaskingApplier.registerShuffler(listener);
        try {
            for (DocumentRoot root : roots) {
                for (FieldMasking masking : maskings) {
                    MaskingApplier.applyMasking(root, masking, listener);
                }
            }
            MaskingApplier.flushShuffler(listener);
        } finally {
            MaskingApplier.unregisterShuffler(listener);
        }
        List<Document> masked = new ArrayList<>();
        roots.forEach(root -> masked.add(DocumentConverter.toDocument(root)));
        return masked;
    }
}
