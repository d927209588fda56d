package t3.history;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import t3.history.model.OperationType;

/**
 * What restoring a recorded action would meet in the live collection. A document conflicts when a
 * document with its '_id' is there and, for a deletion, would be hit by inserting it again, or,
 * for an update, has changed since the update in a way the restore would change again. A restored update is the live document with the
 * fields the update changed set back (the history and the live data together); a restored
 * deletion is the document as it was.
 */
public class RestoreAnalysis {

    /**
     * Live documents are fetched 1000 '_id's per query, which bounds the size of each $in filter.
     */
    private static final int BATCH = 1000;

    /** A recorded document whose restore meets a live document. */
    public static final class Conflict {
        private final Object id;
        private final Document live;
        private final Document restored;

        Conflict(Object id, Document live, Document restored) {
            this.id = id;
            this.live = live;
            this.restored = restored;
        }

        public Object getId() {
            return id;
        }

        public Document getLive() {
            return live;
        }

        /** The document the restore would write. */
        public Document getRestored() {
            return restored;
        }
    }

    private final OperationType type;
    private final int documentCount;
    private final List<Conflict> conflicts = new ArrayList<>();
    private List<String> fields = List.of();
    private String summary = "";

    RestoreAnalysis(OperationType type, int documentCount) {
        this.type = type;
        this.documentCount = documentCount;
    }

    /** Compares the recorded versions with the live collection, batch by batch, until cancelled. */
    public static RestoreAnalysis scan(MongoCollection<Document> collection, List<Document> versions, OperationType type,
            BooleanSupplier cancelled) {
        // The count is all versions, even if the scan is cancelled before the last batch.
        RestoreAnalysis analysis = new RestoreAnalysis(type, versions.size());
        // Cancellation is checked between batches only. A cancelled scan holds the conflicts of
        // the batches done.
        for (int start = 0; start < versions.size() && !cancelled.getAsBoolean(); start += BATCH) {
            List<Document> batch = versions.subList(start, Math.min(versions.size(), start + BATCH));
            Map<Object, Document> live = liveDocuments(collection, batch);
            for (Document version : batch) {
                Object id = before(version).get("_id");
                if (conflicts(type, version, live.get(id))) {
                    analysis.conflicts.add(new Conflict(id, live.get(id), restored(type, version, live.get(id))));
                }
            }
        }
        return analysis;
    }

    static Document before(Document version) {
        return version.get("before", Document.class);
    }

    /** The live documents with the '_id's of the recorded versions, by '_id'. */
    public static Map<Object, Document> liveDocuments(MongoCollection<Document> collection, List<Document> versions) {
        Map<Object, Document> live = new HashMap<>();
        List<Object> ids = versions.stream().map(v -> before(v).get("_id")).toList();
        collection.find(Filters.in("_id", ids)).forEach(document -> live.put(document.get("_id"), document));
        return live;
    }

    /** An update conflicts when a field it changed holds neither its value after the update nor its value before. */
    public static boolean conflicts(OperationType type, Document version, Document live) {
        // Without a live document there is no conflict, since the version is simply inserted. For
        // a deletion any live document with the '_id' conflicts.
        if (live == null || type == OperationType.Delete) {
            return live != null;
        }
        // A version without 'after' is compared with an empty document, so every field of before
        // counts as changed.
        Document before = before(version), after = version.get("after", new Document());
        // E.g. before {a: 1}, after {a: 2}: live a: 2 or a: 1 passes, while live a: 3 conflicts.
        // Fields the update did not change are ignored.
        return changed(before, after).stream().anyMatch(n -> !same(live, after, n) && !same(live, before, n));
    }

    /** The fields the update changed: set, altered or removed. */
    private static Set<String> changed(Document before, Document after) {
        Set<String> names = new LinkedHashSet<>(before.keySet());
        names.addAll(after.keySet());
        // Names keep before's order, then after's.
        names.removeIf(n -> same(before, after, n));
        return names;
    }

    /** Whether both documents hold the field alike: the same value, or neither has it. */
    private static boolean same(Document a, Document b, String name) {
        // containsKey tells a missing field from one set to null, which get alone cannot.
        return a.containsKey(name) == b.containsKey(name) && Objects.equals(a.get(name), b.get(name));
    }

    /** The document restoring the version writes over (or beside) the live one. */
    public static Document restored(OperationType type, Document version, Document live) {
        Document before = before(version);
        Document after = version.get("after", Document.class);
        // The whole before document is restored for a deletion, for a missing live document or
        // after, and for a live document still exactly as the update left it.
        if (type == OperationType.Delete || live == null || after == null || live.equals(after)) {
            return new Document(before);
        }
        // Starts from the live document, so changes made since then to untouched fields are kept.
        Document restored = new Document(live);
        for (String name : changed(before, after)) {
            // A field the update added is removed. A field it changed or removed gets its old
            // value back.
            if (before.containsKey(name)) {
                restored.put(name, before.get(name));
            } else {
                restored.remove(name);
            }
        }
        return restored;
    }

    public List<Conflict> getConflicts() {
        return conflicts;
    }

    /** Works out the fields in which the conflicting documents differ, and the summary. */
    public void prepare() {
        Set<String> differing = new LinkedHashSet<>();
        for (Conflict conflict : conflicts) {
            // Both key sets are joined, so a field on one side only counts as differing.
            Set<String> names = new LinkedHashSet<>(conflict.live.keySet());
            names.addAll(conflict.restored.keySet());
            names.stream().filter(n -> !Objects.equals(conflict.live.get(n), conflict.restored.get(n))).forEach(differing::add);
        }
        fields = new ArrayList<>(differing);
        // E.g. "2 of 10 documents conflict: they changed after the action; differing fields: a,
        // b".
        summary = conflicts.size() + " of " + documentCount + " documents conflict: "
                + (type == OperationType.Delete ? "their '_id' is taken in the live collection" : "they changed after the action")
                + (fields.isEmpty() ? "" : "; differing fields: " + String.join(", ", fields));
    }

    public List<String> getFields() {
        return fields;
    }

    public String getSummary() {
        return summary;
    }
}
