package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ExpandPaneListener extends MouseAdapter{
    final AggregationStageTab owner;

    ExpandPaneListener(AggregationStageTab owner){
        super();
        this.owner = owner;
    }

    /**
     * A click on the collapsed strip shows both panes again; the new layout is saved.
     */
    public void mouseUp(MouseEvent e){
        // Both panes come back before the layout is saved, so the saved layout shows them.
        this.owner.restoreSplit();
        this.owner.updateLayout();
    }
}
