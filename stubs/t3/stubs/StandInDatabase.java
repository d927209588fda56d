/*
 * Stand-in MongoDB database: the served memory backend's database, with the commands that it
 * lacks and the program sends: collMod (validation settings and hidden indexes), views (create
 * with viewOn and pipeline, listed by listCollections, read through their pipeline), explain
 * (ExplainPlanner) and mapReduce (MapReduceJob). Every other command is the backend's own.
 * The validator is kept and reported, not enforced on writes.
 */
package t3.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.backend.CursorRegistry;
import de.bwaldvogel.mongo.backend.DatabaseResolver;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.exception.NamespaceExistsException;
import de.bwaldvogel.mongo.oplog.NoopOplog;
import de.bwaldvogel.mongo.oplog.Oplog;
import io.netty.channel.Channel;

public class StandInDatabase extends MemoryDatabase {

    private static final String INDEXES = "system.indexes";
    private static final List<String> VALIDATION_KEYS = List.of("validator", "validationLevel", "validationAction");

    /** The views: name to {viewOn, pipeline}. */
    private final Map<String, Document> views = new ConcurrentHashMap<>();
    /** The validation settings of the collections that have any. */
    private final Map<String, Document> validation = new ConcurrentHashMap<>();

    public StandInDatabase(String databaseName, CursorRegistry cursorRegistry) {
        super(databaseName, cursorRegistry);
    }

    @Override
    public Document handleCommand(Channel channel, String command, Document query, DatabaseResolver resolver, Oplog oplog) {
        String name = query.get(command) instanceof String s ? s : "";
        switch (command.toLowerCase(Locale.ROOT)) {
            case "create":
                if (query.containsKey("viewOn")) {
                    return createView(name, query);
                }
                Document created = super.handleCommand(channel, command, query, resolver, oplog);
                keepValidation(name, query);
                return created;
            case "collmod":
                return collMod(name, query);
            case "listcollections":
                return listCollections(channel, query, resolver, oplog);
            case "drop":
                validation.remove(name);
                if (views.remove(name) != null) {
                    return ok(new Document("ns", getDatabaseName() + "." + name));
                }
                break;
            case "find":
            case "aggregate":
                if (views.containsKey(name)) {
                    List<Document> pipeline = command.equalsIgnoreCase("find") ? findPipeline(query) : pipelineOf(query);
                    String source = resolveView(name, pipeline);
                    Document aggregate = new Document("aggregate", source).append("pipeline", pipeline)
                            .append("cursor", query.getOrDefault("cursor", new Document()));
                    return super.handleCommand(channel, "aggregate", aggregate, resolver, oplog);
                }
                break;
            case "count":
                if (views.containsKey(name)) {
                    List<Document> pipeline = findPipeline(new Document("filter", query.get("query"))
                            .append("skip", query.get("skip")).append("limit", query.get("limit")));
                    String source = resolveView(name, pipeline);
                    return ok(new Document("n", aggregate(channel, source, pipeline, resolver, oplog).size()));
                }
                break;
            case "explain":
                return new ExplainPlanner(this, channel, resolver, oplog).explain((Document) query.get(command),
                        !"queryPlanner".equals(query.get("verbosity")));
            case "mapreduce":
                return new MapReduceJob(this, resolver).run(name, query);
            default:
                break;
        }
        return super.handleCommand(channel, command, query, resolver, oplog);
    }

    private Document createView(String name, Document query) {
        if (views.containsKey(name) || resolveCollection(name, false) != null) {
            throw new NamespaceExistsException("Collection already exists. NS: " + getDatabaseName() + "." + name);
        }
        views.put(name, new Document("viewOn", query.get("viewOn")).append("pipeline", pipelineOf(query)));
        return ok(new Document());
    }

    private void keepValidation(String name, Document query) {
        Document kept = new Document();
        for (String key : VALIDATION_KEYS) {
            if (query.containsKey(key)) {
                kept.put(key, query.get(key));
            }
        }
        if (!kept.isEmpty()) {
            validation.merge(name, kept, (old, added) -> {
                old.putAll(added);
                return old;
            });
        }
    }

    /** collMod of a view's source and pipeline, or of a collection's validation settings and an index's hidden flag. */
    private Document collMod(String name, Document query) {
        Document view = views.get(name);
        if (view != null) {
            if (query.containsKey("viewOn")) {
                view.put("viewOn", query.get("viewOn"));
            }
            if (query.containsKey("pipeline")) {
                view.put("pipeline", pipelineOf(query));
            }
            return ok(new Document());
        }
        String ns = getDatabaseName() + "." + name;
        if (resolveCollection(name, false) == null) {
            throw new MongoServerError(26, "NamespaceNotFound", "ns does not exist: " + ns);
        }
        Document response = new Document();
        Document index = (Document) query.get("index");
        if (index != null) {
            Document selector = new Document("ns", ns);
            if (index.containsKey("name")) {
                selector.put("name", index.get("name"));
            } else {
                selector.put("key", index.get("keyPattern"));
            }
            MongoCollection<?> indexes = resolveCollection(INDEXES, false);
            Document found = indexes == null ? null : first(indexes.handleQuery(selector));
            if (found == null) {
                throw new MongoServerError(27, "IndexNotFound", "cannot find index " + index.getOrDefault("name", index.get("keyPattern")) + " for ns " + ns);
            }
            if (index.containsKey("hidden")) {
                boolean hidden = Boolean.TRUE.equals(index.get("hidden"));
                response.append("hidden_old", Boolean.TRUE.equals(found.get("hidden"))).append("hidden_new", hidden);
                Document update = hidden ? new Document("$set", new Document("hidden", true))
                        : new Document("$unset", new Document("hidden", ""));
                indexes.updateDocuments(selector, update, ArrayFilters.empty(), false, false, NoopOplog.get());
            }
        }
        keepValidation(name, query);
        return ok(response);
    }

    /** The backend's collections with their validation settings, and the views; filtered as asked. */
    @SuppressWarnings("unchecked")
    private Document listCollections(Channel channel, Document query, DatabaseResolver resolver, Oplog oplog) {
        Document response = super.handleCommand(channel, "listCollections", query, resolver, oplog);
        List<Document> batch = (List<Document>) ((Document) response.get("cursor")).get("firstBatch");
        for (Document collection : batch) {
            Document kept = validation.get((String) collection.get("name"));
            if (kept != null) {
                ((Document) collection.get("options")).putAll(kept);
            }
        }
        views.forEach((name, view) -> batch.add(new Document("name", name).append("type", "view")
                .append("options", view.clone()).append("info", new Document("readOnly", true))));
        Document filter = (Document) query.get("filter");
        if (filter != null) {
            DefaultQueryMatcher matcher = new DefaultQueryMatcher();
            batch.removeIf(collection -> !matcher.matches(collection, filter));
        }
        return response;
    }

    boolean isView(String name) {
        return views.containsKey(name);
    }

    /**
     * Puts the pipelines of the view (and of the views it reads) before the pipeline and returns
     * the collection they read from.
     */
    @SuppressWarnings("unchecked")
    String resolveView(String name, List<Document> pipeline) {
        String source = name;
        for (Document view = views.get(source); view != null; view = views.get(source)) {
            pipeline.addAll(0, (List<Document>) view.get("pipeline"));
            source = (String) view.get("viewOn");
        }
        return source;
    }

    /** The documents of the pipeline on the collection, by the backend's aggregation. */
    @SuppressWarnings("unchecked")
    List<Document> aggregate(Channel channel, String collection, List<Document> pipeline, DatabaseResolver resolver, Oplog oplog) {
        Document command = new Document("aggregate", collection).append("pipeline", pipeline).append("cursor", new Document());
        Document response = super.handleCommand(channel, "aggregate", command, resolver, oplog);
        return (List<Document>) ((Document) response.get("cursor")).get("firstBatch");
    }

    /** A find command's filter, sort, skip, limit and projection as pipeline stages. */
    static List<Document> findPipeline(Document find) {
        List<Document> pipeline = new ArrayList<>();
        addStage(pipeline, "$match", find.get("filter"));
        addStage(pipeline, "$sort", find.get("sort"));
        addStage(pipeline, "$skip", find.get("skip"));
        addStage(pipeline, "$limit", find.get("limit"));
        addStage(pipeline, "$project", find.get("projection"));
        return pipeline;
    }

    private static void addStage(List<Document> pipeline, String stage, Object value) {
        // A negative skip or limit is dropped here just as zero is, whereas MongoDB's find command
        // rejects negative values with an error.
        boolean empty = value == null || value instanceof Document d && d.isEmpty()
                || value instanceof Number n && n.intValue() <= 0;
        if (!empty) {
            pipeline.add(new Document(stage, value));
        }
    }

    @SuppressWarnings("unchecked")
    static List<Document> pipelineOf(Document command) {
        Object pipeline = command.get("pipeline");
        return pipeline == null ? new ArrayList<>() : new ArrayList<>((List<Document>) pipeline);
    }

    static Document first(Iterable<Document> documents) {
        for (Document document : documents) {
            return document;
        }
        return null;
    }

    static Document ok(Document response) {
        return response.append("ok", 1.0);
    }
}
