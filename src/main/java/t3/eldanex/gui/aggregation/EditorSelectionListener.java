/*
 * Passes every selection event on to the stage editor's handleSelection. The event object itself
 * is not forwarded.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorSelectionListener extends SelectionAdapter{
    final AggregationStageEditor editor;

    EditorSelectionListener(AggregationStageEditor editor){
        super();
        this.editor = editor;
    }

    public void widgetSelected(SelectionEvent e){
        this.editor.handleSelection();
    }
}
