/*
 * Gathers the five settings of a restore operation through chained setters, each of which returns
 * the builder, and hands them unchanged to the RestoreOperation constructor in build(). A setter
 * that is never called leaves its field at the Java default: null for the connection, type, action
 * data and options, and false for applyChanges.
 */
package t3.history.operation;

import t3.compare.model.ComparisonOptions;
import t3.history.model.ActionData;
import t3.history.model.OperationType;
import t3.utils.connman.Connection;

/** Builds a {@link RestoreOperation}; it applies no changes unless told to. */
public class RestoreOperationBuilder {

    private Connection connection;
    private OperationType operationType;
    private ActionData actionData;
    private boolean applyChanges;
    private ComparisonOptions comparisonOptions;

    public RestoreOperationBuilder connection(Connection connection) {
        this.connection = connection;
        return this;
    }

    public RestoreOperationBuilder operationType(OperationType operationType) {
        this.operationType = operationType;
        return this;
    }

    public RestoreOperationBuilder actionData(ActionData actionData) {
        this.actionData = actionData;
        return this;
    }

    public RestoreOperationBuilder applyChanges(boolean applyChanges) {
        this.applyChanges = applyChanges;
        return this;
    }

    public RestoreOperationBuilder comparisonOptions(ComparisonOptions comparisonOptions) {
        this.comparisonOptions = comparisonOptions;
        return this;
    }

    /**
     * Nothing is checked here; a missing or closed connection only shows up later, when
     * RestoreOperationTask.start throws a RestoreException.
     */
    public RestoreOperation build() {
        return new RestoreOperation(connection, operationType, actionData, applyChanges, comparisonOptions);
    }
}
