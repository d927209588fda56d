/*
 * Selection listener bound to one stage; each click asks the builder to add a stage, passing true
 * and the bound stage's position counted from 1, read at the time of the click.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class QueryPanel extends SelectionAdapter{
    final AggregationBuilder builder;
    final StageEntry stage;

    QueryPanel(AggregationBuilder builder, StageEntry stage){
        super();
        this.builder = builder;
        this.stage = stage;
    }

    /**
     * Adds a stage right before this one and selects it.
     */
    public void widgetSelected(SelectionEvent e){
        this.builder.addStage(this.stage.getPosition(), true);
    }
}
