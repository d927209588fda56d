/*
 * Puts one index into the navigator tree under an IndexesNode parent and builds its label,
 * identity and colour from the wrapped IndexInfo. The constructor registers the node with that
 * parent, so building a node is enough to add it to the tree model. Colours are stored in the
 * connection's colour settings under the database name, a "$System" or "$Collections" group, the
 * collection name and the node's display name. When an index has no colour of its own, the
 * collection's colour is used instead.
 */
package t3.utils.tree;

import java.util.Objects;

import org.eclipse.swt.graphics.Color;

import t3.utils.connman.Connection;

public class IndexNode extends ColoredNode {
    private IndexInfo info;
    private final IndexesNode parent;
    private boolean marked = false;

    /**
     * The parent must be non-null because it is dereferenced here; the new node adds itself to the
     * parent's children.
     */
    public IndexNode(IndexInfo info, IndexesNode parent) {
        this.info = info;
        this.parent = parent;
        parent.addChild(this);
    }

    /**
     * Clustered is checked before hidden, so an index "ts" that is both shows as "ts (clustered)".
     */
    @Override
    public String getName() {
        if (info.clustered)
            return info.name + " (clustered)";
        if (info.hidden)
            return info.name + " (hidden)";
        return info.name;
    }

    public String getIndexName() {
        return info.name;
    }

    public IndexesNode getParentNode() {
        return parent;
    }

    public IndexInfo getInfo() {
        return info;
    }

    @Override
    public Database getDatabase() {
        if (parent == null)
            return null;
        return parent.getDatabase();
    }

    /**
     * Returns the name of the parent's database, not the collection name, which getSchemaName
     * returns.
     */
    public String getOwnerName() {
        if (parent == null)
            return null;
        return parent.getDatabase().getName();
    }

    public String getSchemaName() {
        if (getParentNode() == null)
            return "";
        else
            return getParentNode().getCollection().getName();
    }

    /**
     * Treats the "_id_" index and any clustered index as the default index.
     */
    public boolean isDefaultIndex() {
        return info.name.equals("_id_") || info.clustered;
    }

    @Override
    public String toString() {
        return info.name;
    }

    public boolean getMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isHidden() {
        return info.hidden;
    }

    /**
     * Changes the shared IndexInfo object, so every holder of the same info sees the new flag.
     */
    public void setHidden(boolean hidden) {
        info.hidden = hidden;
    }

    /**
     * The colour key uses getName(), which includes a "(clustered)" or "(hidden)" suffix, so the
     * key changes when those flags change. Does nothing unless there is a connection, a parent and
     * a grandparent.
     */
    @Override
    public void setColor(Color color) {
        if (getConnection() == null || getParentNode() == null || getParentNode().getParent() == null)
            return;
        String parentNodeName = (Connection.isSystemCollection(parent.getDatabase().getName(), getParentNode().getName())) ? "$System" : "$Collections";
        getConnection().getColorSettings().setColor(color, parent.getDatabase().getName(), parentNodeName, getSchemaName(), getName());
    }

    @Override
    public Color getColor() {
        if (getConnection() == null || getParentNode() == null)
            return super.getColor();
        // System collections and ordinary collections are kept under separate groups, so two
        // collections of the same name in the two groups keep separate colours.
        String parentNodeName = (Connection.isSystemCollection(parent.getDatabase().getName(), getParentNode().getName())) ? "$System" : "$Collections";
        Color ret = getConnection().getColorSettings().getColor(parent.getDatabase().getName(), parentNodeName, getSchemaName(), getName());
        // With no colour for the index itself, falls back to the three-part key of the owning
        // collection.
        return (ret == null) ? getConnection().getColorSettings().getColor(parent.getDatabase().getName(), parentNodeName, getSchemaName()) : ret;
    }

    /**
     * Identity uses only the index name and the parent, so changing hidden does not change
     * equality; hashCode uses the same two values to stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof IndexNode))
            return false;
        IndexNode other = (IndexNode) obj;
        return Objects.equals(info.name, other.info.name)
                && Objects.equals(parent, other.parent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(info.name, parent);
    }

    @Override
    public BaseNode getParent() {
        return getParentNode();
    }

}
