package t3.eldanex.gui.fieldtree;

import t3.eldanex.gui.fieldtree.nodes.FieldNode;
import t3.eldanex.gui.fieldtree.nodes.TransformationNode;
import t3.utils.widgets.StyledLabelProvider;
import utils.document.FieldType;

/**
 * Provides the label text for the column which holds the change description.
 */
class ChangeDescriptionLabelProvider extends StyledLabelProvider {
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs the provider for the specific controller that owns this tree.
     * @param controller The controller that owns this tree.
     */
    ChangeDescriptionLabelProvider(FieldTreeController controller) {
        super();
        owner = controller;
    }
    /**
     * Returns the change description based on the type of the element.
     * @param element The tree element being displayed.
     * @return The change description for that element.
     */
    @Override
    public String getText(Object element) {
        // Transformation rows have no change description.
        if(element instanceof TransformationNode) return "";
        else if(element instanceof FieldNode) {
            FieldNode node = (FieldNode) element;
            // UNKNOWN type means no type change was chosen for the field.
            return node.getType().equals(FieldType.UNKNOWN) ? "No change" : "Change to " + node.getType().getDescription();
        } else return "Integer (auto-generated)";
    }
}
