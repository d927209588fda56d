package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Bound to one stage tab; it acts on each focus gain, not only the first.
 */
class EditorFocusListener extends FocusAdapter{
    final AggregationStageTab owner;

    EditorFocusListener(AggregationStageTab owner){
        super();
        this.owner = owner;
    }

    /**
     * The suggestions follow the editor's connection and database whenever the editor gets the focus.
     */
    public void focusGained(FocusEvent e){
        this.owner.runQuery();
    }
}
