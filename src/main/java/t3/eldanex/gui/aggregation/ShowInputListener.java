/*
 * Selection listener bound to one stage; each click asks the builder to show the documents going
 * into it, using the index counted from 0 that is read at the time of the click, so it follows any
 * move of the stage.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowInputListener extends SelectionAdapter{
    final AggregationBuilder builder;
    final StageEntry stage;

    ShowInputListener(AggregationBuilder builder, StageEntry stage){
        super();
        this.builder = builder;
        this.stage = stage;
    }

    /**
     * Shows the documents that go into this stage.
     */
    public void widgetSelected(SelectionEvent e){
        this.builder.showInput(this.stage.getIndex());
    }
}
