/*
 * The MongoDB stand-in's explain command, for a find, count or aggregate: a plan computed from
 * the query and the collection's indexes (an index scan under a fetch where the first key of an
 * index that is not hidden is in the filter, else a collection scan; then sort, skip, limit and
 * projection stages as the query has them), with the numbers of keys and documents examined and
 * returned counted on the collection's documents, in the shape a MongoDB server's explain has.
 */
package t3.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.backend.DatabaseResolver;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.oplog.Oplog;
import io.netty.channel.Channel;

final class ExplainPlanner {

    private static final Set<String> STATISTICS = Set.of("nReturned", "docsExamined", "keysExamined", "nCounted", "nSkipped");

    private final StandInDatabase database;
    private final Channel channel;
    private final DatabaseResolver resolver;
    private final Oplog oplog;
    private final DefaultQueryMatcher matcher = new DefaultQueryMatcher();
    private int keysExamined;
    private int docsExamined;

    ExplainPlanner(StandInDatabase database, Channel channel, DatabaseResolver resolver, Oplog oplog) {
        this.database = database;
        this.channel = channel;
        this.resolver = resolver;
        this.oplog = oplog;
    }

    /** The explain output of the command; with statistics unless only the query plan is asked. */
    Document explain(Document command, boolean withStatistics) {
        String kind = command.keySet().iterator().next();
        String name = (String) command.get(kind);
        switch (kind) {
            case "find":
                if (database.isView(name)) {
                    return explainAggregate(name, StandInDatabase.findPipeline(command), withStatistics);
                }
                return StandInDatabase.ok(explainQuery(name, filterOf(command.get("filter")), (Document) command.get("sort"),
                        number(command.get("skip")), number(command.get("limit")), (Document) command.get("projection"), false,
                        withStatistics));
            case "count":
                return StandInDatabase.ok(explainQuery(name, filterOf(command.get("query")), null, number(command.get("skip")),
                        number(command.get("limit")), null, true, withStatistics));
            case "aggregate":
                return explainAggregate(name, StandInDatabase.pipelineOf(command), withStatistics);
            default:
                throw new MongoServerError(72, "InvalidOptions", "The stand-in explains find, count and aggregate, not " + kind);
        }
    }

    /**
     * A leading $match, $sort, $skip and $limit become the query of a $cursor stage (the whole
     * explain when nothing follows them); the stages after it report the documents they return.
     */
    private Document explainAggregate(String name, List<Document> pipeline, boolean withStatistics) {
        String source = database.resolveView(name, pipeline);
        int next = 0;
        Document filter = new Document();
        Document sort = null;
        int skip = 0;
        int limit = 0;
        if (next < pipeline.size() && pipeline.get(next).containsKey("$match")) {
            filter = (Document) pipeline.get(next++).get("$match");
        }
        if (next < pipeline.size() && pipeline.get(next).containsKey("$sort")) {
            sort = (Document) pipeline.get(next++).get("$sort");
        }
        if (next < pipeline.size() && pipeline.get(next).containsKey("$skip")) {
            skip = number(pipeline.get(next++).get("$skip"));
        }
        if (next < pipeline.size() && pipeline.get(next).containsKey("$limit")) {
            limit = number(pipeline.get(next++).get("$limit"));
        }
        Document query = explainQuery(source, filter, sort, skip, limit, null, false, withStatistics);
        if (next == pipeline.size()) {
            return StandInDatabase.ok(query);
        }
        List<Document> stages = new ArrayList<>();
        stages.add(new Document("$cursor", query));
        for (int i = next; i < pipeline.size(); i++) {
            Document stage = pipeline.get(i).clone();
            boolean writes = stage.containsKey("$out") || stage.containsKey("$merge");
            if (withStatistics && !writes) {
                stage.append("nReturned", database.aggregate(channel, source, new ArrayList<>(pipeline.subList(0, i + 1)), resolver, oplog).size());
            }
            stages.add(stage);
        }
        return StandInDatabase.ok(new Document("stages", stages));
    }

    private Document explainQuery(String name, Document filter, Document sort, int skip, int limit, Document projection,
            boolean count, boolean withStatistics) {
        String ns = database.getDatabaseName() + "." + name;
        Document stages = plan(name, ns, filter, sort, skip, limit, projection, count);
        Document result = new Document("queryPlanner", new Document("namespace", ns).append("parsedQuery", filter)
                .append("winningPlan", withoutStatistics(stages)).append("rejectedPlans", new ArrayList<>()));
        if (withStatistics) {
            // executionTimeMillis is fixed at 0, whereas a MongoDB server reports the measured
            // execution time.
            result.append("executionStats", new Document("executionSuccess", true).append("nReturned", stages.get("nReturned"))
                    .append("executionTimeMillis", 0).append("totalKeysExamined", keysExamined)
                    .append("totalDocsExamined", docsExamined).append("executionStages", stages));
        }
        return result;
    }

    /** The executed stages, each with its counts, the input stages nested as inputStage. */
    private Document plan(String name, String ns, Document filter, Document sort, int skip, int limit, Document projection, boolean count) {
        MongoCollection<?> collection = database.resolveCollection(name, false);
        if (collection == null) {
            return new Document("stage", "EOF").append("nReturned", 0);
        }
        // The first suitable index is taken without comparing alternatives. MongoDB's planner
        // instead runs candidate plans in a trial and picks the best, and can also use indexes for
        // sorting or compound prefixes.
        Document index = chooseIndex(ns, filter);
        String key = index == null ? null : ((Document) index.get("key")).keySet().iterator().next();
        boolean sorted = sort != null && !sort.isEmpty();
        // without a sort the scan stops at the last document that the skip and limit let through
        int wanted = !sorted && limit > 0 ? skip + limit : Integer.MAX_VALUE;
        int examined = 0;
        int matched = 0;
        for (Document document : key == null ? collection.queryAll() : collection.handleQuery(new Document(key, filter.get(key)))) {
            if (matched >= wanted) {
                break;
            }
            examined++;
            if (matcher.matches(document, filter)) {
                matched++;
            }
        }
        docsExamined = examined;
        Document stage;
        if (key == null) {
            stage = new Document("stage", "COLLSCAN");
            if (!filter.isEmpty()) {
                stage.append("filter", filter);
            }
            stage.append("direction", "forward").append("docsExamined", examined).append("nReturned", matched);
        } else {
            keysExamined = examined;
            Document scan = new Document("stage", "IXSCAN").append("keyPattern", index.get("key")).append("indexName", index.get("name"))
                    .append("direction", "forward").append("keysExamined", examined).append("nReturned", examined);
            Document rest = filter.clone();
            rest.remove(key);
            stage = new Document("stage", "FETCH");
            if (!rest.isEmpty()) {
                stage.append("filter", rest);
            }
            stage.append("docsExamined", examined).append("nReturned", matched).append("inputStage", scan);
        }
        int returned = matched;
        if (count) {
            int counted = Math.max(0, matched - skip);
            counted = limit > 0 ? Math.min(limit, counted) : counted;
            return new Document("stage", "COUNT").append("nCounted", counted).append("nSkipped", Math.min(skip, matched))
                    .append("nReturned", 0).append("inputStage", stage);
        }
        if (sorted) {
            stage = new Document("stage", "SORT").append("sortPattern", sort).append("nReturned", returned).append("inputStage", stage);
        }
        if (skip > 0) {
            returned = Math.max(0, returned - skip);
            stage = new Document("stage", "SKIP").append("skipAmount", skip).append("nReturned", returned).append("inputStage", stage);
        }
        if (limit > 0) {
            returned = Math.min(limit, returned);
            stage = new Document("stage", "LIMIT").append("limitAmount", limit).append("nReturned", returned).append("inputStage", stage);
        }
        if (projection != null && !projection.isEmpty()) {
            stage = new Document("stage", "PROJECTION_SIMPLE").append("transformBy", projection).append("nReturned", returned)
                    .append("inputStage", stage);
        }
        return stage;
    }

    /** The first index, not hidden, whose first key the filter names; null when there is none. */
    private Document chooseIndex(String ns, Document filter) {
        MongoCollection<?> indexes = database.resolveCollection("system.indexes", false);
        if (indexes == null) {
            return null;
        }
        for (Document index : indexes.handleQuery(new Document("ns", ns))) {
            Document key = (Document) index.get("key");
            if (!Boolean.TRUE.equals(index.get("hidden")) && !key.isEmpty() && filter.containsKey(key.keySet().iterator().next())) {
                return index;
            }
        }
        return null;
    }

    private static Document withoutStatistics(Document stage) {
        Document plan = new Document();
        stage.forEach((key, value) -> {
            if (!STATISTICS.contains(key)) {
                plan.put(key, value instanceof Document d && key.equals("inputStage") ? withoutStatistics(d) : value);
            }
        });
        return plan;
    }

    private static Document filterOf(Object filter) {
        return filter == null ? new Document() : (Document) filter;
    }

    private static int number(Object value) {
        return value instanceof Number n ? Math.abs(n.intValue()) : 0;
    }
}
