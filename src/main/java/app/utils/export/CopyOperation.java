package app.utils.export;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.CountOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import t3.utils.transfer.DocumentExporter;
import t3.utils.transfer.model.TransferSettings;
import t3.utils.transfer.model.io.RecordReader;
import t3.utils.tree.Operation;

/**
 * Copying a collection into another one (anywhere) or duplicating it (into a new collection),
 * with the copy modes each offers, and the copy itself: documents, then indexes and the document
 * validator when asked for.
 */
public enum CopyOperation {
    /**
     * COPY starts on APPEND and offers every mode. DUPLICATE only ever creates a new collection.
     */
    COPY(CopyMode.APPEND, List.of(CopyMode.APPEND, CopyMode.REPLACE_TARGET, CopyMode.CREATE_NEW_TARGET, CopyMode.SKIP)),
    DUPLICATE(CopyMode.CREATE_NEW_TARGET, List.of(CopyMode.CREATE_NEW_TARGET));

    final CopyMode defaultCopyMode;
    /**
     * A raw List whose elements are CopyMode values.
     */
    final List offeredCopyModes;

    CopyOperation(CopyMode defaultCopyMode, List offeredCopyModes) {
        this.defaultCopyMode = defaultCopyMode;
        this.offeredCopyModes = offeredCopyModes;
    }

    /**
     * Copies the source's documents (those the query finds, with its projection, sort, skip and limit, and only its fields when it names any) into the target collection of the database; returns the number
     * of documents written. A target that exists is appended to or replaced as the copy mode says
     * (a new target must not exist yet); a document whose _id is taken in the target is handled
     * as the document copy mode says.
     */
    public static long copy(MongoDatabase sourceDatabase, String sourceName, TransferSettings query, MongoDatabase targetDatabase, String targetName, CopyMode mode,
            DocumentCopyMode documentMode, boolean copyIndexes, boolean copyValidator, Operation operation) {
        MongoCollection<Document> source = sourceDatabase.getCollection(sourceName);
        // Checked before anything touches the target.
        if (mode == CopyMode.SKIP) {
            return 0;
        }
        boolean exists = targetDatabase.listCollectionNames().into(new ArrayList<>()).contains(targetName);
        if (exists && mode == CopyMode.CREATE_NEW_TARGET) {
            throw new IllegalStateException("The collection " + targetName + " exists already.");
        }
        if (exists && mode == CopyMode.REPLACE_TARGET) {
            // Dropping also removes the target's indexes and validator. The collection is then
            // created again below.
            targetDatabase.getCollection(targetName).drop();
            exists = false;
        }
        if (!exists) {
            // Created explicitly, so an empty source still leaves an empty target collection.
            targetDatabase.createCollection(targetName);
        }
        MongoCollection<Document> target = targetDatabase.getCollection(targetName);
        // total is only for progress and the closing message. It uses the query's filter, skip and
        // limit.
        long total = source.countDocuments(query.filterDocument(), new CountOptions().skip(query.skip).limit(query.limit));
        long written = 0;
        long done = 0;
        try (RecordReader cursor = DocumentExporter.open(source, query)) {
            while (cursor.hasNext()) {
                // Checked before each document. Cancelling throws and leaves the documents already
                // written in the target.
                if (Thread.currentThread().isInterrupted()) {
                    throw new IllegalStateException("Cancelled");
                }
                if (write(target, DocumentExporter.select(cursor.next(), query.fields), documentMode)) {
                    written++;
                }
                // Reports progress every 100 documents and at the last one. For example, 250
                // documents report at 100, 200 and 250.
                if (++done % 100 == 0 || done == total) {
                    operation.setProgress(done, total);
                }
            }
        }
        operation.addMessage(String.format("%,d of %,d documents written to %s", written, total, targetName));
        if (copyIndexes) {
            for (Document index : source.listIndexes()) {
                // Every collection has the _id index, so it is not copied.
                if (!"_id_".equals(index.getString("name"))) {
                    // Runs one createIndexes per index, after all the documents. A failing command
                    // throws and ends the copy there.
                    Document command = new Document("createIndexes", targetName).append("indexes", List.of(withoutVersion(index)));
                    targetDatabase.runCommand(command);
                }
            }
        }
        if (copyValidator) {
            Document info = sourceDatabase.listCollections().filter(Filters.eq("name", sourceName)).first();
            Document options = info == null ? null : info.get("options", Document.class);
            if (options != null && options.containsKey("validator")) {
                // Validation level and action are carried over only when the source sets them.
                Document collMod = new Document("collMod", targetName).append("validator", options.get("validator"));
                for (String key : new String[] { "validationLevel", "validationAction" }) {
                    if (options.containsKey(key)) {
                        collMod.append(key, options.get(key));
                    }
                }
                targetDatabase.runCommand(collMod);
            }
        }
        return written;
    }

    private static Document withoutVersion(Document index) {
        // The index document is copied first, so removing fields leaves the one from listIndexes
        // unchanged.
        Document spec = new Document(index);
        spec.remove("v");
        spec.remove("ns");
        return spec;
    }

    /** Writes one document; false when it was skipped. */
    public static boolean write(MongoCollection<Document> target, Document document, DocumentCopyMode mode) {
        switch (mode) {
        case OVERWRITE_EXISTING:
            // Upsert replaces the document with the same _id, or inserts it when there is none.
            target.replaceOne(Filters.eq("_id", document.get("_id")), document, new ReplaceOptions().upsert(true));
            return true;
        case ALWAYS_INSERT_WITH_NEW_ID:
            // The document passed in gets the new _id.
            document.put("_id", new ObjectId());
            target.insertOne(document);
            return true;
        default:
            try {
                target.insertOne(document);
                return true;
            } catch (MongoWriteException e) {
                // Only duplicate-key errors are handled by mode. Any other write error is thrown.
                if (e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) {
                    throw e;
                }
                if (mode == DocumentCopyMode.ABORT) {
                    throw new IllegalStateException("A document with the _id " + document.get("_id") + " exists in the target already.", e);
                }
                if (mode == DocumentCopyMode.INSERT_WITH_NEW_ID_ON_CLASH) {
                    document.put("_id", new ObjectId());
                    target.insertOne(document);
                    return true;
                }
                // Any remaining mode skips the clashing document, which is not counted as written.
                return false;
            }
        }
    }
}
