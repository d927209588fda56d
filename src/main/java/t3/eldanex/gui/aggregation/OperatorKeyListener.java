/*
 * Key listener for the operator box: Enter or keypad Enter moves the focus to the stage's
 * specification editor through focusEditor, and every other key is ignored.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class OperatorKeyListener extends KeyAdapter{
    final AggregationStageTab owner;

    OperatorKeyListener(AggregationStageTab owner){
        super();
        this.owner = owner;
    }

    /**
     * Enter in the operator box goes on to the specification.
     */
    public void keyPressed(KeyEvent e){
        if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
            this.owner.focusEditor();
        }
    }
}
