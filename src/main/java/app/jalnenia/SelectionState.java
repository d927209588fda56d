package app.jalnenia;

import java.util.function.Consumer;

import t3.compare.model.ComparisonOptions;
import t3.history.model.ActionData;
import t3.history.model.OperationType;

/** The action chosen for restoring in a history tab, and what to do when the restore ends. */
class SelectionState {

    /**
     * What restoring needs, fixed when the action is chosen: the action and its kind, the
     * comparison options, and the target database and collection.
     */
    final OperationType operationType;
    final ActionData actionData;
    final ComparisonOptions comparisonOptions;
    final String database;
    final String collection;
    final Runnable onSuccess;
    /** Gets the restore's failure, handed on untyped by the future. */
    final Consumer onError;

    SelectionState(OperationType operationType, ActionData actionData, ComparisonOptions comparisonOptions, String database,
            String collection, Runnable onSuccess, Consumer onError) {
        this.operationType = operationType;
        this.actionData = actionData;
        this.comparisonOptions = comparisonOptions;
        this.database = database;
        this.collection = collection;
        // Runs when the restore ends without failure; onError gets the failure instead.
        this.onSuccess = onSuccess;
        this.onError = onError;
    }
}
