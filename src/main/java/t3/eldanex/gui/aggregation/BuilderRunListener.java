/*
 * When the control is selected and confirmRun returns true, runs the builder's pipeline, then
 * updates the toolbar, then fires a change, in that order. If confirmRun returns false, nothing
 * happens.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BuilderRunListener extends SelectionAdapter{
    final AggregationBuilder builder;

    BuilderRunListener(AggregationBuilder builder){
        super();
        this.builder = builder;
    }

    public void widgetSelected(SelectionEvent e){
        if(this.builder.confirmRun()){
            this.builder.runPipeline();
            this.builder.updateToolbar();
            this.builder.fireChanged();
        }

    }
}
