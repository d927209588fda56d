package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;

class OperatorSelectListener extends SelectionAdapter{
    final AggregationStageTab owner;

    OperatorSelectListener(AggregationStageTab owner){
        super();
        this.owner = owner;
    }

    /**
     * Choosing "Other..." leaves just "$" in the operator box, for the user to type the operator.
     */
    public void widgetSelected(SelectionEvent e){
        Combo combo = this.owner.operatorCombo;
        // Any entry ending in "Other..." counts, whatever text comes before it.
        if(combo.getText().endsWith("Other...")){
            combo.setText("$");
            // The empty selection at 1 puts the caret after the "$", so typing appends to it.
            combo.setSelection(new Point(1, 1));
        }
    }
}
