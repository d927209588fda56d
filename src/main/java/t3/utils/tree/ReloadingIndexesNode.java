/*
 * Deferred action that refreshes the whole tree owner when it runs.
 */
package t3.utils.tree;

import t3.utils.ui.DeferredAction;

class ReloadingIndexesNode extends DeferredAction {
    final TreeOwner owner;

    ReloadingIndexesNode(TreeOwner treeOwner) {
        owner = treeOwner;
    }

    @Override
    public void perform() {
        owner.refresh();
    }
}
