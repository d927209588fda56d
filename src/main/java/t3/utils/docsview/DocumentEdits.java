package t3.utils.docsview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Updates;

import t3.utils.bson.Content;
import t3.utils.data.source.DocumentSource;
import t3.utils.docsview.dialogs.RemoveScope;
import t3.utils.json.DocumentConverter;

/**
 * The changes the documents view's dialogs make on the server, in a collection read with a query
 * (filter, skip and limit). A field is given by its path from the document: field names and array
 * indices. Each change returns how many documents it changed.
 */
public class DocumentEdits {

    private final MongoCollection<Document> collection;
    private final String filter;
    private final int skip;
    private final int limit;

    public DocumentEdits(MongoCollection<Document> collection, String filter, int skip, int limit) {
        this.collection = collection;
        this.filter = filter;
        this.skip = skip;
        this.limit = limit;
    }

    /** The source's collection and current query. */
    public static DocumentEdits of(DocumentSource source) {
        return new DocumentEdits(source.getCollection(), source.getFilter(), source.getSkip(), source.getLimit());
    }

    private MongoCollection<Document> collection() {
        return collection;
    }

    /** The query's filter; all documents when it is blank. */
    Document query() {
        // Document.parse throws on text that is not a JSON object. A null or blank filter gives
        // the empty document, which matches every document.
        return filter == null || filter.isBlank() ? new Document() : Document.parse(filter);
    }

    /** The documents of the scope: the one with the id, the query's, or all. */
    Bson filter(OperationScope scope, Object id) {
        // Every scope other than the two named, ALL_DOCUMENTS included, gets the empty filter that
        // matches all documents. A null scope throws NullPointerException here.
        switch (scope) {
            case CURRENT_DOCUMENT:
                return Filters.eq("_id", id);
            case RESULT_SET:
                return query();
            default:
                return new Document();
        }
    }

    /** The path in dot notation. */
    public static String dotted(List<Object> path) {
        // Segments are joined with dots, so ["a", 0, "b"] gives "a.0.b". This is how an index
        // reaches into an array element.
        StringBuilder text = new StringBuilder();
        for (Object segment : path) {
            text.append(text.length() == 0 ? "" : ".").append(segment);
        }
        return text.toString();
    }

    /** Sets the value of the field in the document. */
    public long setValue(Object id, List<Object> path, Object value) {
        // This counts modified documents, not matched ones, so setting a field to the value it
        // already holds returns 0.
        return collection().updateOne(Filters.eq("_id", id), Updates.set(dotted(path), value)).getModifiedCount();
    }

    /**
     * Adds the field to the object at the parent path, in the documents of the scope that don't
     * have it yet (and, beyond the current document, whose parent is an object).
     */
    public long addField(OperationScope scope, Object id, List<Object> parent, String name, Object value) {
        List<Object> path = new ArrayList<>(parent);
        path.add(name);
        // exists(false) keeps documents that already have the field from being overwritten.
        List<Bson> filters = new ArrayList<>(List.of(filter(scope, id), Filters.exists(dotted(path), false)));
        // Beyond the current document, documents whose parent is missing or not an object are left
        // out. On those, $set would create the parent or fail the update.
        if (!parent.isEmpty() && scope != OperationScope.CURRENT_DOCUMENT) {
            filters.add(Filters.type(dotted(parent), "object"));
        }
        return collection().updateMany(Filters.and(filters), Updates.set(dotted(path), value)).getModifiedCount();
    }

    /**
     * Renames the field in the documents of the scope that have it; a field inside an array
     * element is renamed in its document only, keeping its place.
     */
    public long renameField(OperationScope scope, Object id, List<Object> path, String newName) {
        // The path must not be empty, since subList(0, -1) throws.
        List<Object> parent = path.subList(0, path.size() - 1);
        // $rename cannot reach into array elements, so a path through an index is renamed in the
        // document with the id only, by rewriting its container.
        if (parent.stream().anyMatch(Integer.class::isInstance)) {
            // Here the last segment must be a String; an index throws ClassCastException.
            String oldName = (String) path.get(path.size() - 1);
            return changeContainer(id, parent, container -> {
                // Rebuilding through a LinkedHashMap keeps the renamed field in its old place. If
                // newName is already a key, one entry is kept: the value met later, at the earlier
                // key's position.
                Map<String, Object> fields = new LinkedHashMap<>();
                ((Map<String, Object>) container).forEach((key, value) -> fields.put(key.equals(oldName) ? newName : key, value));
                ((Map<String, Object>) container).clear();
                ((Map<String, Object>) container).putAll(fields);
            });
        }
        List<Object> target = new ArrayList<>(parent);
        target.add(newName);
        // Only documents that have the field are matched.
        return collection().updateMany(Filters.and(filter(scope, id), Filters.exists(dotted(path))),
                Updates.rename(dotted(path), dotted(target))).getModifiedCount();
    }

    /**
     * Removes the field from the document, the query's documents or all. With skip or limit the
     * query's documents are those the query's skip and limit leave.
     */
    public long removeField(RemoveScope scope, Object id, List<Object> path, boolean skip, boolean limit) {
        Bson unset = Updates.unset(dotted(path));
        switch (scope) {
            case REMOVE_FROM_CURR_DOC:
                return collection().updateOne(Filters.eq("_id", id), unset).getModifiedCount();
            case REMOVE_FROM_ALL_DOCS:
                return collection().updateMany(new Document(), unset).getModifiedCount();
            default:
                // Without skip or limit, the query selects the documents itself in one update.
                if (!skip && !limit) {
                    return collection().updateMany(query(), unset).getModifiedCount();
                }
                // updateMany has no skip or limit. So the ids of the documents the query's skip
                // and limit leave are read first (only _id is fetched), and then those ids are
                // updated.
                FindIterable<Document> find = collection().find(query()).projection(Projections.include("_id"));
                if (skip) {
                    find.skip(this.skip);
                }
                if (limit) {
                    find.limit(this.limit);
                }
                // When no ids are found, $in over an empty list matches nothing and 0 is returned.
                List<Object> ids = new ArrayList<>();
                find.forEach(document -> ids.add(document.get("_id")));
                return collection().updateMany(Filters.in("_id", ids), unset).getModifiedCount();
        }
    }

    /** Appends the value to the array at the path. */
    public long addElement(Object id, List<Object> arrayPath, Object value) {
        // $push creates the array when the field is missing and fails when the field holds
        // something other than an array.
        return collection().updateOne(Filters.eq("_id", id), Updates.push(dotted(arrayPath), value)).getModifiedCount();
    }

    /** Removes the element at the index from the array at the path. */
    public long removeElement(Object id, List<Object> arrayPath, int index) {
        // remove(int) removes by position. An index outside the array throws
        // IndexOutOfBoundsException, and a non-array at the path throws ClassCastException.
        return changeContainer(id, arrayPath, array -> ((List<?>) array).remove(index));
    }

    /** Adds the field with the value to the query's documents that don't have it. */
    public long addColumn(String name, Object value) {
        // The name is used as given, so a dotted name sets a nested field.
        return collection().updateMany(Filters.and(query(), Filters.exists(name, false)), Updates.set(name, value)).getModifiedCount();
    }

    /** Deletes the documents the query (JSON text as the program reads it) matches. */
    public long deleteDocuments(String queryText) {
        // A query that parses to an empty document deletes every document of the collection.
        Document query = DocumentConverter.toDocument(new Content().parse(queryText, true));
        return collection().deleteMany(query).getDeletedCount();
    }

    /** Reads the document, changes the object or array at the path and writes that back. */
    private long changeContainer(Object id, List<Object> path, Consumer<Object> change) {
        // Returns 0 when no document has the id or the path leads nowhere, since valueAt gives
        // null for a null document.
        Document document = collection().find(Filters.eq("_id", id)).first();
        Object container = valueAt(document, path);
        if (container == null) {
            return 0;
        }
        change.accept(container);
        // The whole changed container replaces the one on the server.
        return setValue(id, path, container);
    }

    /** The value at the path in the document, or null when it has none there. */
    public static Object valueAt(Object document, List<Object> path) {
        Object value = document;
        for (Object segment : path) {
            // The walk ends with null on an index past the end of a list, a name on a non-object,
            // or an index on an object. An empty path returns the document itself.
            if (segment instanceof Integer && value instanceof List && (Integer) segment < ((List<?>) value).size()) {
                value = ((List<?>) value).get((Integer) segment);
            } else if (segment instanceof String && value instanceof Map) {
                value = ((Map<?, ?>) value).get(segment);
            } else {
                return null;
            }
        }
        return value;
    }
}
