package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HideResultsListener extends SelectionAdapter{
    final AggregationStageTab owner;

    HideResultsListener(AggregationStageTab owner){
        super();
        this.owner = owner;
    }

    /**
     * Collapses the stage data under the editor; the new layout is saved.
     */
    public void widgetSelected(SelectionEvent e){
        this.owner.collapseResults();
        // Listeners hear of the change only after the collapse, so they get the new layout.
        this.owner.fireChanged();
    }
}
