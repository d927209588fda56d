/*
 * Bound to one stage entry when constructed. Each selection event makes the builder select that
 * stage.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageSelectListener extends SelectionAdapter{
    final AggregationBuilder builder;
    final StageEntry stageEntry;

    StageSelectListener(AggregationBuilder builder, StageEntry stageEntry){
        super();
        this.builder = builder;
        this.stageEntry = stageEntry;
    }

    public void widgetSelected(SelectionEvent ev){
        this.builder.selectStage(this.stageEntry);
    }
}
