package t3.eldanex.mongodb.assist.aggregation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.apache.commons.text.StringEscapeUtils;

import t3.eldanex.gui.aggregation.AggregateOperator;
import t3.eldanex.gui.aggregation.StageEntry;
import t3.utils.auth.parse.CompletionItem;
import t3.utils.auth.parse.CompletionOutcome;
import t3.utils.auth.parse.OfflineCompleter;
import t3.utils.auth.parse.PipelineFieldCompleter;
import t3.utils.mongo.query.context.ConnectionInfo;

/**
 * What can be typed in a stage of an aggregation: the operators, and the fields of the documents
 * that reach the stage, as {@link PipelineFieldCompleter} reads them from the stages before it and
 * from a sample of the collection.
 */
public class SuggestionProvider {

    /**
     * Added after the AggregateOperator names; the LinkedHashSet drops duplicates and keeps the
     * first order.
     */
    private static final List<String> OPERATORS = Arrays.asList(("$eq $ne $gt $gte $lt $lte $in $nin $and $or $nor $not"
            + " $exists $type $regex $expr $elemMatch $size $all $sum $avg $min $max $first $last $push $addToSet"
            + " $count $concat $substr $toLower $toUpper $cond $ifNull $dateToString $year $month $dayOfMonth"
            + " $add $subtract $multiply $divide $mod $arrayElemAt $filter $map $reduce $mergeObjects").split(" "));

    private ConnectionInfo connectionInfo;
    private final Supplier<String> databaseName;
    private final Supplier<String> collectionName;
    private final Supplier<Pair<Integer, List<StageEntry>>> stages;
    private final PipelineFieldCompleter completer;
    private boolean closed;

    /**
     * stages must supply a Pair of the selected stage index and the list of stages.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public SuggestionProvider(ConnectionInfo connectionInfo, Supplier<String> databaseName, Supplier<String> collectionName,
            Supplier stages) {
        this.connectionInfo = connectionInfo;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.stages = stages;
        this.completer = new PipelineFieldCompleter(stages, databaseName, collectionName);
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    /** The operators and field names that start with the prefix (case ignored); the text is the stage's up to the caret. */
    public List<String> getSuggestions(String prefix, String textBefore) {
        Set<String> all = new LinkedHashSet<>();
        for (AggregateOperator operator : AggregateOperator.values()) {
            all.add(operator.getOperatorName());
        }
        all.addAll(OPERATORS);
        all.addAll(getFieldNames(textBefore));
        List<String> matching = new ArrayList<>();
        for (String candidate : all) {
            // Case-insensitive prefix match that excludes exact matches. An empty prefix matches
            // every candidate.
            if (candidate.regionMatches(true, 0, prefix, 0, prefix.length()) && candidate.length() > prefix.length()) {
                matching.add(candidate);
            }
        }
        return matching;
    }

    /** The field names the completion proposes at the end of the stage's text, as part of the aggregate call. */
    synchronized List<String> getFieldNames(String textBefore) {
        // When closed or without a connection, no field names are proposed; getSuggestions still
        // offers the operators.
        if (closed || connectionInfo == null || connectionInfo.getConnection() == null) {
            return List.of();
        }
        Pair<Integer, List<StageEntry>> current = stages.get();
        int index = current.getFirst();
        // An index outside the list, such as -1, is treated as a $match stage.
        String operator = index >= 0 && index < current.getSecond().size() ? current.getSecond().get(index).getOperator() : "$match";
        completer.setSchema(new OfflineCompleter(connectionInfo.getConnection(), databaseName.get(), collectionName.get()));
        // Places the typed text inside the stage of an aggregate call, e.g.
        // db.getCollection("c").aggregate([{"$match": followed by the text, with the caret at the
        // end. The names are escaped so quotes in them cannot end the string.
        String script = "db.getCollection(\"" + StringEscapeUtils.escapeEcmaScript(collectionName.get()) + "\").aggregate([{\""
                + StringEscapeUtils.escapeEcmaScript(operator) + "\": ";
        CompletionOutcome outcome = completer.computeCompletionProposals(script + textBefore, script.length() + textBefore.length());
        List<String> names = new ArrayList<>();
        for (Object item : outcome == null ? List.of() : outcome.getItems()) {
            // Only items whose type starts with "field-" are kept.
            if (((CompletionItem) item).getType().startsWith("field-")) {
                names.add(((CompletionItem) item).getKey());
            }
        }
        return names;
    }

    /** No fields are proposed afterwards. */
    public synchronized void close() {
        closed = true;
        completer.dispose();
    }
}
