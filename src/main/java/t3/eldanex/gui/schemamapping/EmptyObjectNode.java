/*
 * A tree node standing for an object with no fields. It carries a QueryMode, shows a fixed
 * placeholder key, and reports its parent object's dataset as its own.
 */
package t3.eldanex.gui.schemamapping;

import t3.utils.mapping.Dataset;
import t3.utils.mapping.QueryMode;

class EmptyObjectNode extends ObjectNode {
    private final QueryMode object;

    public EmptyObjectNode(ObjectNode parent, QueryMode object) {
        super( parent );
        this.object = object;
    }

    public QueryMode getObject() {
        return this.object;
    }

    @Override
    public String getKey() {
        return "(empty object)";
    }

    @Override
    public Dataset getDataset() {
        return getParentObject().getDataset();
    }

}
