/*
 * Edit permission that refuses editing of tree nodes and tells the tree owner when a
 * non-ConnectionLeafNode edit is attempted.
 */
package t3.utils.tree;

import t3.utils.edit.EditPermission;

class NodeEditFilter implements EditPermission {
    final TreeOwner owner;

    NodeEditFilter(TreeOwner treeOwner) {
        owner = treeOwner;
    }

    public boolean canEditNode(BaseNode node) {
        // A null node also fails this test, so the owner is still notified; the result is false
        // either way.
        if (!(node instanceof ConnectionLeafNode)) {
            owner.onEditAttempt();
        }
        return false;
    }

    public boolean canEdit(Object obj) {
        // Any argument that is not a BaseNode makes the cast throw ClassCastException.
        return canEditNode((BaseNode) obj);
    }
}
