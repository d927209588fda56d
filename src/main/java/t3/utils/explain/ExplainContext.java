/*
 * Turns a server's explain output into a tree of ExplainNodes. read picks the root stage from a
 * pipeline, from the execution statistics or from the winning plan. createNode maps each stage
 * name through a static table of factories to its node class, and each node later builds its own
 * inputs through the root context's createNode. The root context holds the database, collection,
 * statistics source and cached statistics, and forStage gives each node a child that shares them
 * and adds its stage name. The table is filled in the static block; register, the only method that
 * writes it, is called nowhere else.
 */
package t3.utils.explain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.utils.explain.stage.ByIdLookupStage;
import t3.utils.explain.stage.CollScanStage;
import t3.utils.explain.stage.CollScanStats;
import t3.utils.explain.stage.CollScanWithStatsStage;
import t3.utils.explain.stage.CollectionStage;
import t3.utils.explain.stage.CountSkipStage;
import t3.utils.explain.stage.CountStage;
import t3.utils.explain.stage.ExchangeStage;
import t3.utils.explain.stage.FetchStage;
import t3.utils.explain.stage.FieldRefStage;
import t3.utils.explain.stage.GroupStage;
import t3.utils.explain.stage.IdIndexScanStage;
import t3.utils.explain.stage.IndexLookupStage;
import t3.utils.explain.stage.IndexScanStage;
import t3.utils.explain.stage.LimitStage;
import t3.utils.explain.stage.LookupStage;
import t3.utils.explain.stage.MatchStage;
import t3.utils.explain.stage.PlanStage;
import t3.utils.explain.stage.ProjectionStage;
import t3.utils.explain.stage.ReplaceRootStage;
import t3.utils.explain.stage.ShardMergeStage;
import t3.utils.explain.stage.SkipStage;
import t3.utils.explain.stage.SortStage;
import t3.utils.explain.stage.SortedMergeStage;
import t3.utils.explain.stage.TextSearchStage;
import t3.utils.explain.stage.UnwindStage;

/**
 * Reads a server's explain output into ExplainNodes. The root context knows the collection and
 * where statistics come from; each node gets a child context that names its stage.
 */
public class ExplainContext {

    /**
     * Matches the (context, document) constructors of the stage classes, so each class can be
     * registered as a constructor reference.
     */
    private interface NodeFactory {
        ExplainNode create(ExplainContext context, Document document);
    }

    private static final Map<String, NodeFactory> FACTORIES = new HashMap<>();

    /**
     * One factory may serve several names. A name registered twice keeps the later factory,
     * because HashMap.put replaces the earlier entry.
     */
    private static void register(NodeFactory factory, String... stageNames) {
        for (String name : stageNames) FACTORIES.put(name, factory);
    }

    static {
        // The keys are the names that stageNameOf returns, either a plan's "stage" value or an
        // operator key. "$unwind" is absent because createNode handles it before the lookup.
        register(CollScanStats::new, "COLLSCAN");
        register(CollScanStage::new, "EXPRESS_CLUSTERED_IXSCAN");
        register(CollScanWithStatsStage::new, "CLUSTERED_IXSCAN");
        register(IndexScanStage::new, "IXSCAN", "DISTINCT_SCAN", "COUNT_SCAN");
        register(IdIndexScanStage::new, "IDHACK");
        register(ByIdLookupStage::new, "EXPRESS_IXSCAN");
        register(FetchStage::new, "FETCH");
        register(ProjectionStage::new, "PROJECTION_SIMPLE", "PROJECTION_DEFAULT", "PROJECTION_COVERED", "$project");
        register(LimitStage::new, "LIMIT", "$limit");
        register(SkipStage::new, "SKIP", "$skip");
        register(SortStage::new, "SORT", "$sort");
        register(SortedMergeStage::new, "SORT_MERGE", "SHARD_MERGE_SORT");
        register(ShardMergeStage::new, "SHARD_MERGE", "SINGLE_SHARD");
        register(CountStage::new, "COUNT", "$count");
        register(CountSkipStage::new, "RECORD_STORE_FAST_COUNT");
        register(TextSearchStage::new, "TEXT", "TEXT_OR", "TEXT_MATCH");
        register(CollectionStage::new, "SHARDING_FILTER", "EOF");
        register(MatchStage::new, "$match");
        register(GroupStage::new, "$group", "GROUP");
        register(LookupStage::new, "$lookup");
        register(IndexLookupStage::new, "EQ_LOOKUP");
        register(ReplaceRootStage::new, "$replaceRoot", "$replaceWith");
        register(ExchangeStage::new, "$exchange");
    }

    /**
     * This is null in a root context. A child always points to the root, never to another child,
     * because forStage passes getRoot().
     */
    private final ExplainContext root;
    private final String stageName;
    private final String database;
    private final String collection;
    private final StatsSource statsSource;
    private final Document cachedStats;

    /**
     * @param cachedStats statistics read before, or null to read them from the source
     */
    public ExplainContext(String database, String collection, StatsSource statsSource, Document cachedStats) {
        this.root = null;
        // A root context names no stage, so its stage name is empty.
        this.stageName = "";
        this.database = database;
        this.collection = collection;
        this.statsSource = statsSource;
        this.cachedStats = cachedStats;
    }

    private ExplainContext(ExplainContext root, String stageName) {
        this.root = root;
        this.stageName = stageName;
        this.database = root.database;
        this.collection = root.collection;
        this.statsSource = root.statsSource;
        // Children copy the root's fields, so every child reports the same database, collection
        // and statistics as the root.
        this.cachedStats = root.cachedStats;
    }

    public ExplainContext getRoot() {
        return root == null ? this : root;
    }

    /**
     * Called on a child, this still makes a sibling under the root, so contexts never nest more
     * than one level deep.
     */
    public ExplainContext forStage(String name) {
        return new ExplainContext(getRoot(), name);
    }

    public String getStageName() {
        return stageName;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public Document getCachedStats() {
        return cachedStats;
    }

    public StatsSource getStatsSource() {
        return statsSource;
    }

    /** The stage's name: "stage" in a query plan, the operator key in an aggregation stage. */
    public static String stageNameOf(Document stage) {
        // A "stage" field wins over any operator key. Otherwise the first key starting with "$" is
        // taken in the document's key order, so {$match: {...}} gives "$match", and a document
        // with neither gives "UNKNOWN".
        String name = stage.getString("stage");
        if (name != null) return name;
        for (String key : stage.keySet()) {
            if (key.startsWith("$")) return key;
        }
        return "UNKNOWN";
    }

    /** A node of the class that shows the stage; stages without their own class are plain plan stages. */
    public ExplainNode createNode(Document stage) {
        String name = stageNameOf(stage);
        ExplainContext context = forStage(name);
        // The form of the $unwind value decides the class: a string such as "$tags" goes to
        // FieldRefStage with that string, and a document such as {path: "$tags"} goes to
        // UnwindStage.
        if (name.equals("$unwind")) {
            Object spec = stage.get(name);
            return spec instanceof String ? new FieldRefStage(context, (String) spec, stage) : new UnwindStage(context, stage);
        }
        NodeFactory factory = FACTORIES.get(name);
        // Names without a factory, including "UNKNOWN", get a plain PlanStage.
        return factory != null ? factory.create(context, stage) : new PlanStage(context, stage);
    }

    /**
     * The root stage of an explain output: the executed plan where execution statistics are present,
     * else the winning plan; for an aggregation, the last pipeline stage with the earlier ones as its
     * inputs.
     */
    public ExplainNode read(Document explain) {
        List<?> stages = explain.get("stages", List.class);
        // An empty "stages" list falls through to the plan fields below.
        if (stages != null && !stages.isEmpty()) {
            ExplainNode previous = null;
            for (Object entry : stages) {
                Document stage = (Document) entry;
                Document cursor = stage.get("$cursor", Document.class);
                // A "$cursor" stage is read recursively, so the root node of its own
                // executionStats or queryPlanner stands in for that stage.
                ExplainNode node = cursor != null ? read(cursor) : createNode(stage);
                // setInputs replaces what getInputs would derive from the document, so a later
                // stage's own input fields are ignored. Only the first stage keeps its
                // document-derived inputs. For example, with stages [$cursor, $group, $sort],
                // $sort reads from $group, and $group reads from the cursor's root node.
                if (previous != null) {
                    List<ExplainNode> inputs = new ArrayList<>();
                    inputs.add(previous);
                    node.setInputs(inputs);
                }
                previous = node;
            }
            return previous;
        }
        Document executed = explain.get("executionStats", Document.class);
        // executionStages is used only when it is a document; otherwise the winning plan is read
        // instead.
        if (executed != null && executed.get("executionStages") instanceof Document) {
            return createNode(executed.get("executionStages", Document.class));
        }
        Document planner = explain.get("queryPlanner", Document.class);
        // Without a queryPlanner or a winning plan there is nothing to read, so an
        // IllegalArgumentException is thrown instead of returning null.
        if (planner == null) throw new IllegalArgumentException("The explain output holds no query plan");
        Document plan = planner.get("winningPlan", Document.class);
        // A winningPlan that holds a "queryPlan" document is unwrapped to that inner document.
        if (plan != null && plan.get("queryPlan") instanceof Document) plan = plan.get("queryPlan", Document.class);
        if (plan == null) throw new IllegalArgumentException("The explain output holds no winning plan");
        return createNode(plan);
    }
}
