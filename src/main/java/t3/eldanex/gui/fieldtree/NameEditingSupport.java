package t3.eldanex.gui.fieldtree;

import com.google.common.base.Strings;

import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.eldanex.gui.fieldtree.nodes.FieldNode;
import t3.eldanex.gui.fieldtree.nodes.TransformationNode;
import t3.eldanex.gui.fieldtree.nodes.TreeNode;
import utils.document.ContainerNode;
import utils.document.DocumentNode;
import t3.utils.gui.dialogs.MessageBoxes;

/**
 * An editing support implementation that allows modification of field names.
 * @see CellEditorValueListener
 */
class NameEditingSupport extends EditingSupport {
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs the name editor for the given field tree.
     * @param controller The controller that owns this tree.
     */
    NameEditingSupport(FieldTreeController controller, ColumnViewer viewer) {
        super(viewer);
        owner = controller;
    }
    /**
     * Turns on the editing state and returns a text editor on the tree.
     * @param elem The element being edited.
     * @return The text cell editor.
     */
    @Override
    protected CellEditor getCellEditor(Object elem) {
        // Editing is set before the editor exists, so the refreshed view already reflects the
        // editing state.
        owner.editing = true;
        owner.refreshView();
        TextCellEditor editor = new TextCellEditor(owner.treeViewer.getTree());
        // A new listener per edit ties the cancel and apply handling to this element.
        editor.addListener(new CellEditorValueListener(this, elem));
        return editor;
    }
    /**
     * Allows field names to be edited if the name is blank or the path is known.
     * @param elem The element that is supposed to be edited.
     * @return True if the element is a {@link ContainerNode} with a null or empty name,
     * or if the path of the container is in the {@link FieldTreeController#knownNames}.
     */
    @Override
    protected boolean canEdit(Object elem) {
        // blank names can always be edited.  non-blank names can only be edited if
        // it's a known field name.
        if(elem instanceof ContainerNode) {
            ContainerNode cont = ((ContainerNode) elem);
            // Membership is checked against the full path, so knownNames must hold paths, not leaf
            // names.
            return Strings.isNullOrEmpty(cont.getName()) || owner.knownNames.contains(cont.getPath());
        } else return false;
    }
    /**
     * Gets the name of the element, only used if it's an instance of {@link ContainerNode}.
     * @param elem The field that's being edited.
     * @return The name of the field.
     */
    @Override
    protected Object getValue(Object elem) {
        if(elem instanceof ContainerNode)
            return ((ContainerNode) elem).getName();
        else
            return null;
    }
    /**
     * Responsible for actually modifying field names.  If the field name is an empty string or is null,
     * the field is removed.  If another field already exists at the new path, the user is alerted and an
     * unnamed field is removed.  Otherwise the field name is set to the new value.
     *
     * When renaming, this ensures that transformation fields referencing the old path reference the new
     * path, and the old path is replaced by the new one in the known names set.
     *
     * @param element The field that's being edited.
     * @param value The new name of the field.
     */
    @Override
    protected void setValue(Object element, Object value) {
        if(!(element instanceof ContainerNode)) return;
        ContainerNode cont = (ContainerNode) element;
        ContainerNode parent = (ContainerNode) cont.getParent();
        String leaf = (String) value;
        // Clearing the name deletes the field, whether or not it had a name before.
        if(Strings.isNullOrEmpty(leaf)) {
            // null or empty name means to delete this node.
            parent.removeChild(cont);
            owner.treeViewer.remove(element);
        } else {
            // make sure that no other field already exists at the new path.  if one does,
            // alert the user and delete this field if it has no name yet.
            boolean exists = false;
            String path;
            // For a root-level parent, the path is just the leaf, with no leading dot.
            if(Strings.isNullOrEmpty(parent.getPath())) path = leaf;
            else path = parent.getPath() + "." + leaf;
            // Resolving against the whole document root finds a clash at the target path anywhere
            // in the hierarchy.
            DocumentNode existingChild = owner.documentRoot.resolve(path);
            if(existingChild != null) {
                // Resolving to the node itself means the name did not change, so nothing is
                // renamed and no error is shown.
                if(!existingChild.equals(cont)) {
                    MessageBoxes.showError(owner.getShell(), "A field with that name already exists", "A field with that name already exists.");
                    // getName is assumed non-null here. A null name would throw.
                    if(cont.getName().equals("")) {
                        parent.removeChild(cont);
                        owner.treeViewer.remove(element);
                    }
                }
                // Set even when the match is the node itself, which skips the rename below.
                exists = true;
            }
            // if the new path DOESN'T exist in the current hierarchy, update
            // any old names in the transformations with the new names.
            if(!exists) {
                // Read before setName, since the node's path changes once the name does.
                String oldPath = cont.getPath();
                // replace current names in transformations
                for(TransformationNode n : owner.transformationNodes.values()) {
                    // Breadth-first over each transformation's tree. Nodes that are not FieldNode
                    // are dropped without visiting their children.
                    Queue nodes = new LinkedList<>(n.getChildren());
                    while(!nodes.isEmpty()) {
                        TreeNode next = (TreeNode) nodes.remove();
                        if(next instanceof FieldNode) {
                            FieldNode nNext = (FieldNode) next;
                            // A matching field's children are not searched further.
                            if(nNext.getPath().equals(oldPath)) {
                                nNext.setPath(path);
                            } else {
                                nodes.addAll(next.getChildren());
                            }
                        }
                    }
                }
                // The controller is told the old and new path; the loop above has already renamed
                // the node itself.
                owner.renameField(oldPath, path);
                // remove old name from knownNames and insert the new name.
                owner.knownNames.remove(oldPath);
                cont.setName(value.toString());
                // Added after setName, so the new full path is stored.
                owner.knownNames.add(cont.getPath());
                owner.treeViewer.update(element, null);
                owner.refreshTree();
            }
        }
        // Reached on every path, including error and delete, so editing mode always ends here.
        owner.editing = false;
        owner.refreshView();
    }
}
