/*
 * Compares each source collection with its paired target and hands one ComparisonResult per pair
 * to the consumer given at construction, on the display thread when a live tab manager is passed,
 * otherwise on the working thread. One volatile cancel flag, reset by each compare call and set by
 * cancel or an operation's cancel handler, stops the loops over pairs, source documents and target
 * documents. For each pair, run opens an operation and a Run, in which key gives the match key,
 * restrict the compared fields, diff the lines and the $set/$unset update, and same the value
 * equality.
 */
package app.torbetra;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.widgets.Display;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import t3.app.torbetra.model.KeyEntry;
import t3.compare.model.CollectionSettings;
import t3.compare.model.CompareScope;
import t3.compare.model.ComparisonOptions;
import t3.compare.model.FieldEntry;
import t3.compare.model.FieldPathType;
import t3.eldanex.gui.AppWindow;
import t3.utils.aq.tabs.TabManager;
import t3.utils.bson.Content;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.json.DocumentConverter;
import t3.utils.tree.Operation;

/**
 * Compares a source and a target collection document by document. Source documents are read in
 * batches; each batch's documents are looked up in the target by their match key ('_id' or the
 * match fields), and each matched pair is compared on the fields the options name. Target
 * documents no source document matched are read last. The run shows as an operation.
 */
public class CollectionComparator extends DataComparator {
    /**
     * Shell-mode JSON, used by format for the values written into diff lines.
     */
    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

    private final Consumer<ComparisonResult> onResult;
    /**
     * Volatile because cancel can come from another thread than the comparison loops; reset per
     * compare call, so one cancel also skips the pairs of that call not started yet.
     */
    private volatile boolean cancelled;

    /** @param onResult gets the result of each compared pair */
    public CollectionComparator(Consumer<ComparisonResult> onResult) {
        this.onResult = onResult;
    }

    @Override
    public void compare(List<CollectionSettings> sourceNodes, List<CollectionSettings> targetNodes,
            ComparisonOptions comparisonOptions, TabManager tabManager) {
        // Runs in the background, named "Compare", with the current time as the results' id.
        compare(sourceNodes, targetNodes, comparisonOptions, tabManager, true, "Compare", Instant.now());
    }

    /**
     * Compares each source collection with the target at the same position, on the shared pool
     * when {@code backgroundCompare} is set. The results carry the id; with a tab manager they are
     * handed over on its window's UI thread.
     */
    @Override
    public void compare(List<CollectionSettings> sourceNodes, List<CollectionSettings> targetNodes,
            ComparisonOptions comparisonOptions, TabManager tabManager, boolean backgroundCompare, String name, Instant id) {
        cancelled = false;
        // Null (no tab manager, or a disposed one) means results go straight to the consumer on
        // the working thread.
        Display display = tabManager == null || tabManager.isDisposed() ? null : tabManager.getShell().getDisplay();
        Runnable work = () -> {
            // Pairs by position: targetNodes needs at least as many entries as sourceNodes, and
            // extra targets are ignored. After a cancel the pair that was running still yields its
            // result, marked cancelled.
            for (int i = 0; i < sourceNodes.size() && !cancelled; i++) {
                ComparisonResult result = run(sourceNodes.get(i), targetNodes.get(i), comparisonOptions, name, id);
                if (display == null) {
                    onResult.accept(result);
                } else if (!display.isDisposed()) {
                    display.asyncExec(() -> onResult.accept(result));
                }
            }
        };
        if (backgroundCompare) {
            getExecutor().execute(work);
        } else {
            // Without background work the comparisons run on the caller's thread, and so does
            // onResult unless it is queued to the display.
            work.run();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    private ComparisonResult run(CollectionSettings source, CollectionSettings target, ComparisonOptions options,
            String name, Instant id) {
        ComparisonResult result = new ComparisonResult(id, source, target);
        AppWindow window = AppWindow.getInstance();
        String title = name + ": " + source.getName() + " / " + target.getName();
        // Without an application window the operation stands alone instead of being listed in the
        // window's operations.
        Operation operation = window == null ? new Operation(title) : window.getOperations().start(title);
        // Cancelling this pair's operation cancels the whole comparer, so the remaining pairs are
        // skipped too.
        operation.setCancelHandler(this::cancel);
        try {
            new Run(options, result, collection(source), collection(target)).compare(operation);
            // Checked after Run.compare returns, since a cancel only ends its loops early; the
            // partial result is marked cancelled.
            if (cancelled) {
                result.cancelled = true;
                operation.cancel();
            } else {
                operation.setStatus(result.describe());
                operation.finish();
            }
        } catch (RuntimeException e) {
            result.error = e;
            operation.fail("Comparison failed", e);
        }
        return result;
    }

    /** The collection of the settings, on its open connection. */
    static MongoCollection<Document> collection(CollectionSettings settings) {
        // Only already open connections are looked up by id; none is opened here.
        Connection connection = ConnectionRegistry.getInstance().getOpenConnection(settings.getConnectionId());
        if (connection == null) {
            throw new IllegalStateException("The connection of " + settings.getName() + " is not open");
        }
        return connection.getDatabase(settings.getDatabaseName()).getCollection(settings.getCollectionName());
    }

    /** A filter or projection text as a document; blank is the empty document. */
    static Document parse(String json) {
        // A blank filter is the empty document, which matches every document; a blank projection
        // keeps all fields.
        return json == null || json.isBlank() ? new Document() : DocumentConverter.toDocument(new Content().parse(json, true));
    }

    /** A value as the shell writes it. */
    static String format(Object value) {
        // Wraps the value as field "v" so any BSON value can be written, then cuts off the
        // wrapper: for 5 the JSON is {"v": 5}, and from two characters after the first colon up to
        // the closing brace leaves 5.
        String json = new Document("v", value).toJson(SHELL);
        return json.substring(json.indexOf(':') + 2, json.length() - 1);
    }

    /** One comparison run with its options. */
    private final class Run {
        final ComparisonOptions options;
        final ComparisonResult result;
        final MongoCollection<Document> from;
        final MongoCollection<Document> to;
        final Document targetFilter;
        final Document targetProjection;
        /**
         * JSON of the match keys of source documents that found a target; the target pass skips
         * these.
         */
        final Set<String> matched = new HashSet<>();

        Run(ComparisonOptions options, ComparisonResult result, MongoCollection<Document> from, MongoCollection<Document> to) {
            this.options = options;
            this.result = result;
            this.from = from;
            this.to = to;
            // Parsed once and reused by every batch query and by the target pass.
            this.targetFilter = parse(options.getTargetSettings().getFilter());
            this.targetProjection = parse(options.getTargetSettings().getProjection());
        }

        void compare(Operation operation) {
            int read = 0;
            List<Document> batch = new ArrayList<>();
            try (MongoCursor<Document> cursor = from.find(parse(options.getSourceSettings().getFilter()))
                    .projection(parse(options.getSourceSettings().getProjection())).iterator()) {
                while (cursor.hasNext() && !cancelled) {
                    batch.add(cursor.next());
                    // Flushes when the batch reaches the batch size (at least 1, so 0 or less
                    // compares one document at a time) or the cursor is empty: size 100 and 250
                    // documents give batches of 100, 100 and 50. On a cancel the unfinished batch
                    // is not compared.
                    if (batch.size() >= Math.max(1, options.getBatchSize()) || !cursor.hasNext()) {
                        compareBatch(batch);
                        read += batch.size();
                        batch.clear();
                        operation.setStatus(read + " source documents compared");
                    }
                }
            }
            // Second pass over the whole filtered target: a document whose key no source document
            // matched exists only in the target and gets DELETED lines from diffing an empty
            // source against it; the set and unset made there are discarded.
            try (MongoCursor<Document> cursor = to.find(targetFilter).projection(targetProjection).iterator()) {
                while (cursor.hasNext() && !cancelled) {
                    Document document = cursor.next();
                    String key = key(document).toJson();
                    if (!matched.contains(key)) {
                        Document restricted = restrict(document, "");
                        List<DiffLine> lines = new ArrayList<>();
                        diff("", new Document(), restricted, lines, new Document(), new Document(), false);
                        result.add(new KeyEntry(key, DiffState.DELETED, null, document.get("_id"), null), lines, result.targetOnly);
                    }
                }
            }
        }

        /** Looks the batch's documents up in the target with one query and compares the pairs. */
        private void compareBatch(List<Document> batch) {
            // keys.get(i) belongs to batch.get(i); the pairing loop below relies on this order.
            List<Document> keys = new ArrayList<>();
            batch.forEach(document -> keys.add(key(document)));
            // On _id, one $in query; otherwise an $or of the key documents, each clause requiring
            // all its field values, where a dotted name queries the nested field. $and with the
            // target filter lets only documents it admits pair up.
            Document match = options.isMatchOnId()
                    ? new Document("_id", new Document("$in", keys.stream().map(k -> k.get("_id")).toList()))
                    : new Document("$or", keys);
            Map<String, Document> targets = new HashMap<>();
            for (Document document : to.find(new Document("$and", List.of(targetFilter, match))).projection(targetProjection)) {
                // Keyed by the key's JSON so a source key finds its pair. When several targets
                // share a key, the first the query returns is paired; the others are neither
                // compared nor reported as target-only, since their key ends up in matched.
                targets.putIfAbsent(key(document).toJson(), document);
            }
            for (int i = 0; i < batch.size(); i++) {
                Document source = batch.get(i);
                String key = keys.get(i).toJson();
                Document target = targets.get(key);
                Document restricted = restrict(source, "");
                List<DiffLine> lines = new ArrayList<>();
                // No target with this key: every restricted source field becomes an INSERTED line
                // and the entry goes to sourceOnly.
                if (target == null) {
                    diff("", restricted, new Document(), lines, new Document(), new Document(), false);
                    result.add(new KeyEntry(key, DiffState.INSERTED, source.get("_id"), null, null), lines, result.sourceOnly);
                    continue;
                }
                matched.add(key);
                Document set = new Document();
                Document unset = new Document();
                // diff fills set and unset with the changes that turn the target into the source;
                // an equal pair is only counted.
                if (diff("", restricted, restrict(target, ""), lines, set, unset, false)) {
                    result.equal++;
                } else {
                    // Each operator appears only when it has fields: when only a.b differs the
                    // update is {$set: {"a.b": value}}.
                    Document update = new Document();
                    if (!set.isEmpty()) {
                        update.append("$set", set);
                    }
                    if (!unset.isEmpty()) {
                        update.append("$unset", unset);
                    }
                    result.add(new KeyEntry(key, DiffState.CHANGED, source.get("_id"), target.get("_id"), update), lines,
                            result.differing);
                }
            }
        }

        /** The match key: '_id', or the match fields' values (a null one left out when null counts as missing). */
        Document key(Document document) {
            if (options.isMatchOnId()) {
                return new Document("_id", document.get("_id"));
            }
            Document key = new Document();
            for (FieldEntry field : options.getMatchFields()) {
                // Walks the dotted name part by part; Missing marks a part that is absent or under
                // a non-document, so "a.b" gives 3 on {a: {b: 3}} and Missing on {a: 5} or {c: 1}.
                Object value = document;
                for (String part : field.fieldName.split("\\.")) {
                    value = value instanceof Document d && d.containsKey(part) ? d.get(part) : Missing.VALUE;
                }
                // A missing field is left out of the key; an explicit null stays unless nulls
                // count as missing. Fields keep match-field order, so equal values give equal
                // JSON.
                if (value != Missing.VALUE && (value != null || !options.isNullAsMissing())) {
                    key.append(field.fieldName, value);
                }
            }
            return key;
        }

        /** The document with only the fields the compare scope takes (nulls dropped when they count as missing). */
        Document restrict(Document document, String prefix) {
            Document restricted = new Document();
            for (Map.Entry<String, Object> field : document.entrySet()) {
                String path = prefix + field.getKey();
                Object value = field.getValue();
                boolean named = named(path, field.getKey());
                // Nulls that count as missing and fields ignored by IGNORE_FIELDS are dropped
                // first, at every depth.
                if (value == null && options.isNullAsMissing()
                        || named && options.getCompareScope() == CompareScope.IGNORE_FIELDS) {
                    continue;
                }
                // Under SPECIFIC_FIELDS only named fields are kept outright; under the other
                // scopes every field is.
                boolean keep = named || options.getCompareScope() != CompareScope.SPECIFIC_FIELDS;
                // A named subdocument under SPECIFIC_FIELDS is kept whole; any other is restricted
                // in turn and, under SPECIFIC_FIELDS, kept only when something survives: with
                // compare path "a.b", {a: {b: 1, c: 2}, d: 3} becomes {a: {b: 1}}. Arrays are kept
                // without looking into their elements.
                if (value instanceof Document sub && !(keep && options.getCompareScope() == CompareScope.SPECIFIC_FIELDS)) {
                    value = restrict(sub, path + ".");
                    keep |= !((Document) value).isEmpty();
                }
                if (keep) {
                    restricted.append(field.getKey(), value);
                }
            }
            return restricted;
        }

        /** Whether the field is one of the compare (or ignored) fields of the scope. */
        private boolean named(String path, String name) {
            // Other scopes name no fields.
            List<FieldEntry> fields = options.getCompareScope() == CompareScope.SPECIFIC_FIELDS ? options.getCompareFields()
                    : options.getCompareScope() == CompareScope.IGNORE_FIELDS ? options.getIgnoredFields() : List.of();
            for (FieldEntry field : fields) {
                // A FIELD_NAME entry matches the bare name at any depth; other entries must equal
                // the full dotted path.
                if (field.pathType == FieldPathType.FIELD_NAME ? field.fieldName.equals(name) : field.fieldName.equals(path)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Whether a field's value is compared as a whole: a set or an unset of it changes no field
         * the scope leaves out.
         */
        private boolean whole(String path, String name) {
            switch (options.getCompareScope()) {
                case SPECIFIC_FIELDS:
                    return named(path, name);
                case IGNORE_FIELDS:
                    // Whole only when no ignored entry is a bare name, which could sit anywhere
                    // below, and none lies under this path: ignoring "a.x", when only the target
                    // has a, its other fields are unset one by one ("a.y") so the target's a.x
                    // stays.
                    return options.getIgnoredFields().stream().noneMatch(
                            f -> f.pathType == FieldPathType.FIELD_NAME || f.fieldName.startsWith(path + "."));
                default:
                    // The remaining scope leave no field out, so any value can be set or unset
                    // whole.
                    return true;
            }
        }

        /**
         * Compares two (restricted) documents field by field, adds a line for each field and the
         * sets and unsets that make the target's fields equal the source's; true when equal.
         */
        boolean diff(String prefix, Document source, Document target, List<DiffLine> lines, Document set, Document unset,
                boolean wholeAbove) {
            boolean equal = true;
            // Source fields first in their order, then the fields only the target has.
            Set<String> names = new LinkedHashSet<>(source.keySet());
            names.addAll(target.keySet());
            for (String name : names) {
                String path = prefix + name;
                // Once a parent is whole, everything below it is too.
                boolean whole = wholeAbove || whole(path, name);
                Object from = source.get(name);
                Object to = target.get(name);
                List<DiffLine> children = new ArrayList<>();
                if (source.containsKey(name) && target.containsKey(name)) {
                    if (from instanceof Document s && to instanceof Document t && !same(s, t)) {
                        // Two differing subdocuments are compared field by field, their sets and
                        // unsets going in under the full dotted path; lines.size() is the line's
                        // index in its list.
                        diff(path + ".", s, t, children, set, unset, whole);
                        lines.add(new DiffLine(lines.size(), name, DiffState.CHANGED, children));
                        equal = false;
                    } else if (same(from, to)) {
                        lines.add(new DiffLine(lines.size(), name + ": " + format(from), DiffState.UNCHANGED, children));
                    } else {
                        lines.add(new DiffLine(lines.size(), name + ": " + format(from) + "  \u2192  " + format(to),
                                DiffState.CHANGED, children));
                        // _id cannot be changed by an update, so it is never set; the line still
                        // shows the difference.
                        if (!"_id".equals(path)) {
                            set.append(path, from);
                        }
                        equal = false;
                    }
                } else if (source.containsKey(name)) {
                    // Only in the source: set as a whole, or, when not whole, subfield by subfield
                    // against an empty target.
                    if (whole || !(from instanceof Document)) {
                        set.append(path, from);
                    } else {
                        diff(path + ".", (Document) from, new Document(), children, set, unset, false);
                    }
                    lines.add(new DiffLine(lines.size(), name + ": " + format(from), DiffState.INSERTED, children));
                    equal = false;
                } else {
                    if (whole || !(to instanceof Document)) {
                        // $unset ignores the value given, so the empty string only fills the slot.
                        unset.append(path, "");
                    } else {
                        diff(path + ".", new Document(), (Document) to, children, set, unset, false);
                    }
                    lines.add(new DiffLine(lines.size(), name + ": " + format(to), DiffState.DELETED, children));
                    equal = false;
                }
            }
            return equal;
        }

        /** Equal values under the number options; documents regardless of field order. */
        boolean same(Object a, Object b) {
            // With numbersEqual any two numbers compare as doubles, so Int32 1, Int64 1 and 1.0
            // are equal; otherwise differing number types never are.
            if (a instanceof Number x && b instanceof Number y) {
                if (options.isNumbersEqual()) {
                    return x.doubleValue() == y.doubleValue();
                }
                if (a.getClass() != b.getClass()) {
                    return false;
                }
                if (a instanceof Double && options.isFuzzyDoubles()) {
                    double d = x.doubleValue();
                    double e = y.doubleValue();
                    // Relative tolerance: with 0.01, 100.0 and 100.5 differ by 0.5, within 0.01 ×
                    // 100.5 = 1.005, so they are equal. The d == e test covers two zeros, where
                    // the bound is 0.
                    return d == e || Math.abs(d - e) <= options.getFuzzyTolerance() * Math.max(Math.abs(d), Math.abs(e));
                }
                return a.equals(b);
            }
            if (a instanceof Document x && b instanceof Document y) {
                // Same field names in any order, each value compared again by same.
                return x.keySet().equals(y.keySet()) && x.keySet().stream().allMatch(k -> same(x.get(k), y.get(k)));
            }
            // Lists compare in order, element by element.
            if (a instanceof List<?> x && b instanceof List<?> y) {
                if (x.size() != y.size()) {
                    return false;
                }
                for (int i = 0; i < x.size(); i++) {
                    if (!same(x.get(i), y.get(i))) {
                        return false;
                    }
                }
                return true;
            }
            return Objects.equals(a, b);
        }
    }

    /** Marks a match field a document lacks. */
    private enum Missing {
        /**
         * Told apart from a stored null, so a missing match field and an explicit null can be
         * handled differently.
         */
        VALUE
    }
}
