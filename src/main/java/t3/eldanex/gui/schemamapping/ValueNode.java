/*
 * Tree node that shows a field's name, taken once from the parent FieldNode's field when the node
 * is built. Its dataset is the parent's.
 */
package t3.eldanex.gui.schemamapping;

import t3.utils.mapping.Dataset;
import t3.utils.mapping.QueryMode;

/** A field's value as shown for editing: the field's name. */
class ValueNode extends MappingNode {
    final QueryMode queryMode;
    final String value;

    ValueNode(FieldNode parent) {
        super(parent.model, parent);
        this.queryMode = parent.getField();
        this.value = queryMode.getName();
    }

    @Override
    public String getText() {
        return value;
    }

    @Override
    public Dataset getDataset() {
        return parent.getDataset();
    }
}
