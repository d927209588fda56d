/*
 * Selection listener bound to one tree node: on each selection it asks the controller to edit a
 * node, passing true when this node has an alias and false when its alias is null.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.BaseNode;

class OwnerSelectionListenerNode extends SelectionAdapter {

    final MainController controller;
    final BaseNode node;

    OwnerSelectionListenerNode(MainController controller, BaseNode node) {
        this.controller = controller;
        this.node = node;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.editNode(node.getAlias() != null);
    }

}
