/*
 * Adds a new stage right after the stage selected in the list panel, at its position plus one.
 * Nothing happens when no stage is selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectNextListener extends SelectionAdapter{
    final StageListPanel owner;

    SelectNextListener(StageListPanel owner){
        super();
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent se){
        StageEntry next = this.owner.getSelectedStage();
        if(next != null){
            this.owner.builder.addStage(next.getPosition() + 1, true);
        }

    }
}
