package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowResultsListener extends SelectionAdapter{
    final AggregationStageTab owner;

    ShowResultsListener(AggregationStageTab owner){
        super();
        this.owner = owner;
    }

    /**
     * Shows the stage data under the editor again; the new layout is saved.
     */
    public void widgetSelected(SelectionEvent e){
        this.owner.expandResults();
        // Listeners hear of the change only after the expansion, so they get the new layout.
        this.owner.fireChanged();
    }
}
