package t3.eldanex.mongodb.assist.aggregation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.client.MongoDatabase;

import t3.eldanex.gui.aggregation.AggregateOperator;
import t3.eldanex.gui.aggregation.StageEntry;
import t3.utils.mongo.query.context.ConnectionInfo;

/**
 * What can be typed in a stage of an aggregation: the operators, and the fields of the documents
 * that reach the stage (read from a sample of them, run through the stages before it).
 */
public class SuggestionProvider {

    /** Documents sampled for the field names. */
    static final int SAMPLE_SIZE = 20;

    private static final List<String> OPERATORS = Arrays.asList(("$eq $ne $gt $gte $lt $lte $in $nin $and $or $nor $not"
            + " $exists $type $regex $expr $elemMatch $size $all $sum $avg $min $max $first $last $push $addToSet"
            + " $count $concat $substr $toLower $toUpper $cond $ifNull $dateToString $year $month $dayOfMonth"
            + " $add $subtract $multiply $divide $mod $arrayElemAt $filter $map $reduce $mergeObjects").split(" "));

    private ConnectionInfo connectionInfo;
    private final Supplier<String> databaseName;
    private final Supplier<String> collectionName;
    private final Supplier<Pair<Integer, List<StageEntry>>> stages;
    private List<Document> sampledPipeline;
    private List<String> fields = List.of();
    private boolean closed;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public SuggestionProvider(ConnectionInfo connectionInfo, Supplier<String> databaseName, Supplier<String> collectionName,
            Supplier stages) {
        this.connectionInfo = connectionInfo;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.stages = stages;
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
        sampledPipeline = null;
    }

    /** The operators and field names that start with the prefix (case ignored). */
    public List<String> getSuggestions(String prefix) {
        Set<String> all = new LinkedHashSet<>();
        for (AggregateOperator operator : AggregateOperator.values()) {
            all.add(operator.getOperatorName());
        }
        all.addAll(OPERATORS);
        for (String field : getFieldNames()) {
            all.add(field);
            all.add("$" + field);
        }
        List<String> matching = new ArrayList<>();
        for (String candidate : all) {
            if (candidate.regionMatches(true, 0, prefix, 0, prefix.length()) && candidate.length() > prefix.length()) {
                matching.add(candidate);
            }
        }
        return matching;
    }

    /** The fields of a sample of the documents that reach the stage, read again when the stages before it change. */
    synchronized List<String> getFieldNames() {
        Pair<Integer, List<StageEntry>> current = stages.get();
        List<Document> pipeline = new ArrayList<>();
        try {
            for (StageEntry stage : current.getSecond().subList(0, Math.max(0, current.getFirst()))) {
                if (stage.isEnabled()) {
                    pipeline.add(stage.toStage());
                }
            }
        } catch (RuntimeException e) {
            return fields;
        }
        if (closed || pipeline.equals(sampledPipeline)) {
            return fields;
        }
        sampledPipeline = pipeline;
        MongoDatabase database = connectionInfo == null || connectionInfo.getConnection() == null ? null
                : connectionInfo.getConnection().getDatabase(databaseName.get());
        if (database == null) {
            return fields;
        }
        List<Document> sample = new ArrayList<>(pipeline);
        sample.add(new Document("$limit", SAMPLE_SIZE));
        Set<String> names = new LinkedHashSet<>();
        try {
            for (Document document : database.getCollection(collectionName.get()).aggregate(sample).maxTime(2, TimeUnit.SECONDS)) {
                collectNames("", document, names);
            }
        } catch (MongoException e) {
            Logger.debug(e, "No field suggestions for {}", collectionName.get());
        }
        fields = new ArrayList<>(names);
        return fields;
    }

    private static void collectNames(String path, Map<?, ?> document, Set<String> names) {
        document.forEach((key, value) -> {
            names.add(path + key);
            if (value instanceof Map && path.isEmpty()) {
                collectNames(key + ".", (Map<?, ?>) value, names);
            }
        });
    }

    /** Drops what was sampled; no fields are sampled afterwards. */
    public synchronized void close() {
        closed = true;
        fields = List.of();
    }
}
