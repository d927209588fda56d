package t3.eldanex.gui.aggregation;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Composite;

import com.mongodb.client.MongoCursor;

import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.execution.stats.StageData;

/** The input or output pane of a stage. */
abstract class ResultPane extends Composite {

    ResultPane(Composite parent, int style) {
        super(parent, style);
    }

    /** The background of the panes and of their collapsed strips. */
    static Color defaultBackground() {
        // Display.getCurrent is null off the UI thread, so this must be called on the UI thread.
        return Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }

    abstract void showResults(Connection connection, MongoCursor results, Duration executionDuration, StageData inputStageData,
            StageData outputStageData);

    abstract void showPending(Connection connection, Runnable callback);

    abstract void clear(Connection connection);

    abstract StageResultState getState();

    /** The view of the documents shown, {@code null} before any were. */
    abstract DocsView getActivePaneDocs();

    /** The side the pane is on: SWT.LEFT, RIGHT, TOP or BOTTOM. */
    abstract void setPaneStyle(int side);

    abstract void setCanInteract(boolean canInteract);

    abstract void setTitle(String title);
}
