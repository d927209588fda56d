/*
 * Holds one of two shapes: a find with its parts, or an aggregation pipeline. A null pipeline
 * marks the find shape. run and toShellText both branch on isAggregate and apply the optional
 * parts the same way: projection and sort when not null, and skip and limit only when above zero.
 * That keeps the shown shell text in step with what is executed.
 */
package t3.utils.query;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import app.utils.JsonFormatter;

/**
 * A SELECT as MongoDB runs it: a find with filter, projection, sort, skip and limit, or, where the
 * statement joins or groups, an aggregation pipeline.
 */
public final class SqlTranslation {
    private final String collection;
    private final Document filter;
    private final Document projection;
    private final Document sort;
    private final int skip;
    private final int limit;
    private final List<Document> pipeline;

    /**
     * Find shape: pipeline stays null, and a skip or limit of zero means none.
     */
    SqlTranslation(String collection, Document filter, Document projection, Document sort, int skip, int limit) {
        this.collection = collection;
        this.filter = filter;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
        this.pipeline = null;
    }

    /**
     * Aggregate shape: the filter is an empty document and projection, sort, skip and limit are
     * unset, because run and toShellText use only the pipeline.
     */
    SqlTranslation(String collection, List<Document> pipeline) {
        this.collection = collection;
        this.filter = new Document();
        this.projection = null;
        this.sort = null;
        this.skip = 0;
        this.limit = 0;
        this.pipeline = pipeline;
    }

    public boolean isAggregate() {
        return pipeline != null;
    }

    public String getCollection() {
        return collection;
    }

    public Document getFilter() {
        return filter;
    }

    /** Null where all fields are selected. */
    public Document getProjection() {
        return projection;
    }

    public Document getSort() {
        return sort;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    public List<Document> getPipeline() {
        return pipeline;
    }

    public MongoIterable<Document> run(MongoDatabase database) {
        // The pipeline stages go to the server as given, in list order.
        if (isAggregate()) return database.getCollection(collection).aggregate(pipeline);
        FindIterable<Document> find = database.getCollection(collection).find(filter);
        if (projection != null) find.projection(projection);
        if (sort != null) find.sort(sort);
        if (skip > 0) find.skip(skip);
        if (limit > 0) find.limit(limit);
        return find;
    }

    /** The query as it would be typed in the MongoDB shell. */
    public String toShellText() {
        // The collection name is placed between double quotes as it stands.
        String target = "db.getCollection(\"" + collection + "\")";
        if (isAggregate()) {
            // For example db.getCollection("c").aggregate([{...}, {...}]), with each stage
            // formatted by JsonFormatter.
            return target + ".aggregate([" + pipeline.stream().map(JsonFormatter::toJson).collect(Collectors.joining(", ")) + "])";
        }
        // For example db.getCollection("users").find({...}, {...}).sort({...}).limit(20).
        StringBuilder sb = new StringBuilder(target).append(".find(").append(JsonFormatter.toJson(filter));
        if (projection != null) sb.append(", ").append(JsonFormatter.toJson(projection));
        sb.append(")");
        if (sort != null) sb.append(".sort(").append(JsonFormatter.toJson(sort)).append(")");
        if (skip > 0) sb.append(".skip(").append(skip).append(")");
        if (limit > 0) sb.append(".limit(").append(limit).append(")");
        return sb.toString();
    }
}
