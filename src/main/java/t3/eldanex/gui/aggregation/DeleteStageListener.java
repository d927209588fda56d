/*
 * Selection listener bound to one stage and its builder; each selection passes that same stage
 * object to builder.deleteStage, rather than an index saved when the listener was made.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteStageListener extends SelectionAdapter{
    final AggregationBuilder builder;
    final StageEntry stage;

    DeleteStageListener(AggregationBuilder builder, StageEntry stage){
        super();
        this.builder = builder;
        this.stage = stage;
    }

    /**
     * Removes this stage from the pipeline.
     */
    public void widgetSelected(SelectionEvent e){
        this.builder.deleteStage(this.stage);
    }
}
