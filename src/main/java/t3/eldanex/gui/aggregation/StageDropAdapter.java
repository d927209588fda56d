/*
 * Reorders pipeline stages by drag and drop in the stage viewer. drop records the target stage's
 * index before the base class goes on to performDrop. performDrop parses the dragged stage's index
 * from the String data and asks the builder to move the stage there.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

class StageDropAdapter extends ViewerDropAdapter{
    /**
     * A value of -1 means no stage target has been recorded, and performDrop then refuses the
     * drop.
     */
    private int dropIndex = -1;
    final StageListPanel owner;

    StageDropAdapter(StageListPanel owner, Viewer viewer){
        super(viewer);
        this.owner = owner;
    }

    public void drop(DropTargetEvent event){
        Object target = this.determineTarget(event);
        if(target != null && target instanceof StageEntry){
            this.dropIndex = ((StageEntry)target).getIndex();
        }

        super.drop(event);
    }

    public boolean performDrop(Object data){
        if(this.dropIndex != -1 && data != null && data instanceof String){
            int currentInd = Integer.parseInt((String)data);
            // When a stage is dragged upward, the target is shifted down by one. Dragging index 5
            // onto the stage at index 2 moves it to 1, while dragging index 1 onto index 4 moves
            // it to 4.
            if(this.dropIndex < currentInd){
                --this.dropIndex;
            }

            this.owner.builder.moveStage(currentInd, this.dropIndex);
            return true;
        }
        return false;
    }

    public boolean validateDrop(Object target, int operation, TransferData transferType){
        // Drops are accepted only while the owner's dropAllowed is true and the pointer is over a
        // StageEntry.
        return this.owner.dropAllowed && target != null && target instanceof StageEntry;
    }
}
