package t3.eldanex.gui.schemamapping;

import t3.utils.datasets.DatasetInfo;
import t3.utils.mapping.QueryMode;

/** A column of a dataset and the field it becomes; the field's name is its text. */
class FieldNode extends MappingNode {
    private final QueryMode field;

    FieldNode(DatasetNode parent, QueryMode field) {
        super(parent.model, parent);
        this.field = field;
    }

    public QueryMode getField() {
        return field;
    }

    @Override
    public String getText() {
        return field.getName();
    }

    @Override
    public DatasetInfo getDataset() {
        return ((DatasetNode) parent).getDataset();
    }

    /**
     * Equality is by identity of the wrapped field, so nodes rebuilt on each getChildren call
     * match the ones already shown.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FieldNode && ((FieldNode) o).field == field;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(field);
    }
}
