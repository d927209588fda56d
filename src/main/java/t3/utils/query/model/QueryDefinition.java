package t3.utils.query.model;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import t3.utils.bson.Content;
import t3.utils.json.DocumentConverter;
import t3.utils.json.JsonParseException2;

/**
 * A find as the user set it up: query, projection and sort (as extended JSON text), skip, limit,
 * the time limit and the batch size.
 */
public final class QueryDefinition {
    private final String maxTime;
    private final String batchSize;
    private Document query;
    private Document projection;
    private Document sort;
    private int skip;
    private int limit;
    /**
     * Starts as an empty set, so getKnownKeys gives a set even when withKnownKeys is never called.
     */
    private Set<String> knownKeys = Collections.emptySet();

    private QueryDefinition(String maxTime, String batchSize) {
        this.maxTime = maxTime;
        this.batchSize = batchSize;
    }

    /** @param maxTime milliseconds the server may spend, blank for no limit; batchSize likewise */
    public static QueryDefinition create(String maxTime, String batchSize) {
        return new QueryDefinition(maxTime, batchSize);
    }

    /** Blank texts mean no query or no projection; with lenient, text that does not parse counts as blank. */
    public QueryDefinition withQuery(String queryText, String projectionText, boolean lenient) throws JsonParseException2 {
        // A strict parse failure in the query text throws before anything is assigned, so neither
        // field changes. If only the projection fails, the query has already been replaced.
        this.query = read(queryText, lenient);
        this.projection = read(projectionText, lenient);
        return this;
    }

    public QueryDefinition withQuery(Document query) {
        this.query = query;
        return this;
    }

    public QueryDefinition withProjection(Document projection) {
        this.projection = projection;
        return this;
    }

    public QueryDefinition withSort(String sortText) throws JsonParseException2 {
        // The sort is never lenient: text that does not parse throws.
        this.sort = read(sortText, false);
        return this;
    }

    public QueryDefinition withSort(Document sort) {
        this.sort = sort;
        return this;
    }

    public QueryDefinition withSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public QueryDefinition withLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /** Field names of the collection, so a loaded query can tell fields from operators. */
    public QueryDefinition withKnownKeys(Set<String> keys) {
        this.knownKeys = keys;
        return this;
    }

    private static Document read(String text, boolean lenient) {
        // Null and blank text both give null, not an empty document.
        if (text == null || text.isBlank()) return null;
        try {
            return DocumentConverter.toDocument(new Content().parse(text, true));
        } catch (JsonParseException2 e) {
            // Only a parse failure is caught; with lenient it gives null, the same as blank text.
            if (lenient) return null;
            throw e;
        }
    }

    public Document getQuery() {
        return query;
    }

    public Document getProjection() {
        return projection;
    }

    public Document getSort() {
        return sort;
    }

    public boolean hasProjection() {
        // An empty document counts as unset, so run never passes it to find.
        return projection != null && !projection.isEmpty();
    }

    public boolean hasSort() {
        return sort != null && !sort.isEmpty();
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    public Set<String> getKnownKeys() {
        return knownKeys;
    }

    /** The find on the collection, with every part that is set. */
    public FindIterable<Document> run(MongoCollection<Document> collection) {
        // A null query runs as the empty filter, which matches every document.
        FindIterable<Document> find = collection.find(query == null ? new Document() : query);
        if (hasProjection()) find.projection(projection);
        if (hasSort()) find.sort(sort);
        if (skip > 0) find.skip(skip);
        if (limit > 0) find.limit(limit);
        // Only plain digit strings are applied: "500" gives 500 ms, while blank, " 500" or "-1"
        // sets nothing. The batch size follows the same rule.
        if (maxTime != null && maxTime.matches("\\d+")) find.maxTime(Long.parseLong(maxTime), TimeUnit.MILLISECONDS);
        if (batchSize != null && batchSize.matches("\\d+")) find.batchSize(Integer.parseInt(batchSize));
        return find;
    }
}
