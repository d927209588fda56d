package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IncludeSelectListener extends SelectionAdapter{
    final AggregationStageTab owner;

    IncludeSelectListener(AggregationStageTab owner){
        super();
        this.owner = owner;
    }

    /**
     * Takes the stage into the pipeline or leaves it out, as the check box says.
     */
    public void widgetSelected(SelectionEvent e){
        // The check box is read when the event arrives, after it toggled, so this is its new
        // value.
        this.owner.setEnabledState(this.owner.includeButton.getSelection());
    }
}
