package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

/**
 * One find of a collection tab: filter, projection and sort (JSON text, blank for none), skip,
 * limit (0 for none) and the index hint (an index name, a key spec or {@code $natural}).
 */
public final class FindQuery {

    public final String filter;
    public final String projection;
    public final String sort;
    public final int skip;
    public final int limit;
    public final BsonValue hint;

    public FindQuery(String filter, String projection, String sort, int skip, int limit, BsonValue hint) {
        // Null becomes empty and text is trimmed, so the empty string is the only "none" the other
        // methods test for.
        this.filter = filter == null ? "" : filter.trim();
        this.projection = projection == null ? "" : projection.trim();
        this.sort = sort == null ? "" : sort.trim();
        // A negative skip or limit becomes 0, which means none.
        this.skip = Math.max(0, skip);
        this.limit = Math.max(0, limit);
        this.hint = hint;
    }

    /** The JSON text as a document, {@code null} when blank; throws when it is not JSON. */
    static Document parse(String json) {
        return json.isEmpty() ? null : Document.parse(json);
    }

    /** Checks the JSON parts; throws {@link org.bson.json.JsonParseException} on the first bad one. */
    public void validate() {
        parse(filter);
        parse(projection);
        parse(sort);
    }

    /** The find on the collection. */
    public FindIterable<Document> apply(MongoCollection<Document> collection) {
        Document query = parse(filter);
        // An empty document matches every document.
        FindIterable<Document> find = collection.find(query == null ? new Document() : query);
        Document fields = parse(projection);
        if (fields != null) {
            find.projection(fields);
        }
        Document order = parse(sort);
        if (order != null) {
            find.sort(order);
        }
        if (skip > 0) {
            find.skip(skip);
        }
        if (limit > 0) {
            find.limit(limit);
        }
        if (hint instanceof BsonString) {
            find.hintString(((BsonString) hint).getValue());
        } else if (hint instanceof BsonDocument) {
            find.hint((BsonDocument) hint);
        }
        return find;
    }

    /**
     * Runs the find, handing the documents on in batches of the given size as they come; returns
     * how many there were.
     */
    public long run(MongoCollection<Document> collection, int batchSize, Consumer<List<Document>> batches) {
        long count = 0;
        // With a size of 0 each document is handed on alone; a negative size throws here.
        List<Document> batch = new ArrayList<>(batchSize);
        try (MongoCursor<Document> cursor = apply(collection).batchSize(batchSize).iterator()) {
            while (cursor.hasNext()) {
                batch.add(cursor.next());
                count++;
                if (batch.size() >= batchSize) {
                    batches.accept(batch);
                    // A fresh list each time, since the consumer may keep the one it was given.
                    batch = new ArrayList<>(batchSize);
                }
            }
        }
        // The last, shorter batch goes out after the cursor is closed, e.g. 250 documents in
        // batches of 100 give 100, 100, 50; an empty result never calls the consumer.
        if (!batch.isEmpty()) {
            batches.accept(batch);
        }
        return count;
    }

    /** The find as mongo shell code. */
    public String toShellCode(String databaseName, String collectionName) {
        StringBuilder code = new StringBuilder();
        // e.g. filter {a: 1} and limit 10 on shop.orders give a getSiblingDB("shop") line, then
        // find({a: 1}) on "orders" followed by .limit(10).
        code.append("db = db.getSiblingDB(\"").append(databaseName).append("\");\n");
        code.append("db.getCollection(\"").append(collectionName).append("\").find(\n    ");
        // The shell's find takes the filter before the projection, so a blank filter is written as
        // {}.
        code.append(filter.isEmpty() ? "{}" : filter);
        if (!projection.isEmpty()) {
            code.append(",\n    ").append(projection);
        }
        code.append("\n)");
        if (!sort.isEmpty()) {
            code.append("\n.sort(").append(sort).append(")");
        }
        if (skip > 0) {
            code.append("\n.skip(").append(skip).append(")");
        }
        if (limit > 0) {
            code.append("\n.limit(").append(limit).append(")");
        }
        if (hint != null) {
            code.append("\n.hint(").append(hint instanceof BsonString ? "\"" + ((BsonString) hint).getValue() + "\""
                    : ((BsonDocument) hint).toJson()).append(")");
        }
        return code.append(";\n").toString();
    }
}
