package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageListener extends SelectionAdapter{
    final AggregationBuilder builder;

    AddStageListener(AggregationBuilder builder){
        super();
        this.builder = builder;
    }

    /**
     * Adds a stage at the end of the pipeline and selects it.
     */
    public void widgetSelected(SelectionEvent e){
        // Goes through the end-of-pipeline overload, which adds a $match stage.
        this.builder.addStage(true);
    }
}
