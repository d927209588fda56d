package t3.eldanex.gui.aggregation;

import java.time.Duration;

import com.mongodb.client.MongoCursor;

import t3.utils.connman.Connection;
import t3.utils.execution.stats.StageData;

/** Shows what the pipeline builder runs for a stage in the stage's input or output pane. */
interface ResultsListener {

    /** The documents of the cursor; the stage data name the stages they come out of and go into. */
    void showResults(Connection connection, MongoCursor results, Duration executionDuration, StageData inputStageData,
            StageData outputStageData, PaneType resultPane);

    /** The pane shows that its documents are being read; the callback cancels that. */
    void showPending(Connection connection, PaneType resultPane, Runnable callback);

    /**
     * Empties the given pane.
     */
    void clearPane(Connection connection, PaneType resultPane);

    /**
     * Whether the user can work with the given pane; its contents stay.
     */
    void setPaneEnabled(PaneType pane, boolean canInteract);
}
