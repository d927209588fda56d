package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.fieldtree.nodes.DocumentField;
import t3.eldanex.gui.fieldtree.nodes.FieldNode;
import t3.eldanex.gui.fieldtree.nodes.TreeNode;

/**
 * Gets the primary label text for the field name in the tree.
 * @see #getText(Object)
 */
class ColumnTextLabelProvider extends ColumnLabelProvider {
    /** The controller that owns the view. */
    final FieldTreeController owner;
    /** Constructs the label provider for the text of objects in the tree. */
    ColumnTextLabelProvider(FieldTreeController owner) {
        super();
        this.owner = owner;
    }
    /**
     * Gets the text to display for the object.
     * @param element The element that is being resolved.
     * @return The text associated with the column for the node in the tree.
     */
    @Override
    public String getText(Object element) {
        // Checked before the extracted case, so a document field always shows its unwind text.
        if(element instanceof DocumentField) {
            return "Unwind "+((DocumentField)element).getUnwindPath()+" into extractedValue";
        }
        if(element instanceof FieldNode && ((FieldNode)element).isExtracted()) {
            String key = "extractedValue";
            String leaf = ((FieldNode) element).getLeafName();
            // For example, leaf "a.b" gives "extractedValue.a.b", and an empty leaf gives just
            // "extractedValue".
            key += leaf.isEmpty() ? "" : "." + leaf;
            return key;
        }
        return ((TreeNode) element).getLeafName();
    }
}
