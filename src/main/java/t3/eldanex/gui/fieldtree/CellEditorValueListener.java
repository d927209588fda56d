package t3.eldanex.gui.fieldtree;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

import utils.document.ContainerNode;

/**
 * Tracks one name edit. It removes an unnamed node on cancel and reports a finished edit only if
 * the text changed.
 */
class CellEditorValueListener implements ICellEditorListener {
    /**
     * Indicates that the field was edited.  If this value is true during
     * {@link #applyEditorValue()}, the owner's editFinished callback is run.
     * @see #editorValueChanged(boolean, boolean)
     * @see #applyEditorValue()
     */
    boolean edited;
    /** The element that was modified. */
    final Object element;
    final NameEditingSupport outer;
    /**
     * Constructs this listener for the value of the given editor.
     * @param element The element being edited.
     */
    CellEditorValueListener(NameEditingSupport outer, Object element) {
        this.outer = outer;
        this.element = element;
        // Starts false, so pressing Enter without typing does not run editFinished.
        edited = false;
    }
    /**
     * If the editor value changed, runs the owner's editFinished callback.
     * @see #editorValueChanged(boolean, boolean)
     */
    @Override
    public void applyEditorValue() {
        if(edited) {
            // Runs after the editing support has applied the value, which is when the owner learns
            // the rename is done.
            outer.owner.editFinished.run();
        }
    }
    /**
     * If the user cancelled the edit and the element has no name yet, the element
     * is removed from the tree. The editing state is turned off and the view refreshed.
     */
    @Override
    public void cancelEditor() {
        ContainerNode node = (ContainerNode) element;
        // A node still unnamed on cancel was only a placeholder and is dropped from both the model
        // and the viewer.
        if(Strings.isNullOrEmpty(node.getName())) {
            ((ContainerNode) node.getParent()).removeChild(node);
            outer.owner.treeViewer.remove(element);
        }
        // Reset here because setValue, which also resets it, is not called on cancel.
        outer.owner.editing = false;
        this.outer.owner.refreshView();
    }
    /**
     * Identifies that a field was edited by flipping an internal flag, {@link #edited},
     * to indicate that the edit occurred.
     * @param oldValid The old validity of the edited field.
     * @param newValid The new validity of the edited field.
     */
    @Override
    public void editorValueChanged(boolean oldValid, boolean newValid) {
        // Any keystroke counts as an edit, whatever the validity values say.
        edited = true;
    }
}
