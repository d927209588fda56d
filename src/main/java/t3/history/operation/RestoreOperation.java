package t3.history.operation;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

import t3.compare.model.CollectionSettings;
import t3.compare.model.ComparisonOptions;
import t3.history.RestoreAnalysis;
import t3.history.model.ActionData;
import t3.history.model.OperationType;
import t3.utils.connman.Connection;

/**
 * Restoring a recorded action into a collection (the comparison options' target, else the
 * action's own collection), with the analysis of its conflicts once a {@link RestoreOperationTask}
 * has scanned it.
 */
public class RestoreOperation {

    private final Connection connection;
    private final OperationType operationType;
    private final ActionData actionData;
    private final boolean applyChanges;
    private final ComparisonOptions comparisonOptions;
    /**
     * Volatile, because the task's background thread writes it and other threads read it once the
     * future completes.
     */
    private volatile RestoreAnalysis analysis;

    /**
     * Package-private: operations are made through RestoreOperationBuilder, and only the task in
     * this package sets the analysis.
     */
    RestoreOperation(Connection connection, OperationType operationType, ActionData actionData, boolean applyChanges,
            ComparisonOptions comparisonOptions) {
        this.connection = connection;
        this.operationType = operationType;
        this.actionData = actionData;
        this.applyChanges = applyChanges;
        this.comparisonOptions = comparisonOptions;
    }

    public Connection getConnection() {
        return connection;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public ActionData getActionData() {
        return actionData;
    }

    /** Whether the task restores the action after scanning it. */
    public boolean isApplyChanges() {
        return applyChanges;
    }

    public ComparisonOptions getComparisonOptions() {
        return comparisonOptions;
    }

    /** The conflicts found by the last scan, null before one. */
    public RestoreAnalysis getAnalysis() {
        return analysis;
    }

    void setAnalysis(RestoreAnalysis analysis) {
        this.analysis = analysis;
    }

    /** The live collection the action is restored into. */
    public MongoCollection<Document> getCollection() {
        // A comparison target sends the restore to another collection. With no options, or no
        // target, the action's recorded database and collection are used. The collection is
        // resolved again on every call.
        CollectionSettings target = comparisonOptions == null ? null : comparisonOptions.getTarget();
        return target == null ? connection.getDatabase(actionData.getDatabase()).getCollection(actionData.getCollection())
                : connection.getDatabase(target.getDatabaseName()).getCollection(target.getCollectionName());
    }
}
