package t3.eldanex.gui.fieldtree;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

import t3.eldanex.gui.fieldtree.nodes.TreeNode;

/**
 * Manages the drag source for the tree of fields.
 * @see FieldTreeController
 */
class FieldDragSource extends DragSourceAdapter {
    /** The controller that owns this drag source. */
    final FieldTreeController owner;
    /**
     * Constructs this source for the given controller.
     * @param controller The controller that owns this tree.
     */
    FieldDragSource(FieldTreeController controller) {
        super();
        owner = controller;
    }
    /**
     * Starts the drag operation by getting the current fields that are being dragged.
     * The drag is refused if nothing is selected or the "_id" field is part of the selection.
     * @param event The drag event.
     */
    @Override
    public void dragStart(DragSourceEvent event) {
        List<TreeNode> fieldList = owner.getSelectedFields();
        // The "_id" field may never be dragged. A mixed selection that includes it is refused as a
        // whole.
        if(fieldList.isEmpty() || fieldList.stream().anyMatch(node -> node.getName().equals("_id"))) {
            event.doit = false;
            return;
        }
        
        // cache the dragged fields on the controller for the drop target.
        owner.draggedFields = fieldList;
    }
    /**
     * Sets the drag data to a placeholder so that a drag and drop operation
     * can start.
     * @param event Event that's being dragged.
     */
    @Override
    public void dragSetData(DragSourceEvent event) {
        // Only text transfer is offered. Any other requested type cancels the data transfer.
        if(!TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.doit = false;
            return;
        }
        // placeholder only; the dragged fields are cached in dragStart().
        event.data = "_";
    }
    /**
     * When the drag is done, clears the cached dragged fields.
     * @param event Event that was being dragged.
     */
    @Override
    public void dragFinished(DragSourceEvent event) {
        // Cleared whether or not the drop succeeded, so a stale list never reaches a later drop.
        owner.draggedFields = null;
    }
}
