/*
 * Selection listener bound to one stage; each click reads the stage's current index and asks the
 * builder to move it from there to the next index, so it follows any earlier reorder.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener extends SelectionAdapter{
    final AggregationBuilder builder;
    final StageEntry stage;

    MoveDownListener(AggregationBuilder builder, StageEntry stage){
        super();
        this.builder = builder;
        this.stage = stage;
    }

    /**
     * Moves this stage after the one below it.
     */
    public void widgetSelected(SelectionEvent e){
        this.builder.moveStage(this.stage.getIndex(), this.stage.getIndex() + 1);
    }
}
