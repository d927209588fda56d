package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SplitToggleListener extends SelectionAdapter{
    final AggregationStageTab owner;

    SplitToggleListener(AggregationStageTab owner){
        super();
        this.owner = owner;
    }

    /**
     * Shows input and output side by side, or one above the other; the new layout is saved.
     */
    public void widgetSelected(SelectionEvent e){
        // Each click flips the orientation the tab holds now, so two clicks bring back the first
        // one.
        this.owner.applyOrientation(!this.owner.horizontalSplit);
        this.owner.fireChanged();
    }
}
