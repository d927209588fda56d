/*
 * Run listener: it asks the builder for confirmation first and runs the whole pipeline only when
 * confirmRun returns true; a declined confirmation does nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectListener extends SelectionAdapter{
    final AggregationBuilder builder;

    RunSelectListener(AggregationBuilder builder){
        super();
        this.builder = builder;
    }

    /**
     * Runs the whole pipeline once the user confirms.
     */
    public void widgetSelected(SelectionEvent e){
        if(this.builder.confirmRun()){
            this.builder.runPipeline();
        }
    }
}
