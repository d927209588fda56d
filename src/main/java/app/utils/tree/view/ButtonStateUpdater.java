package app.utils.tree.view;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.AppWindow;
import t3.utils.tree.Operation;
import t3.utils.widgets.WidgetUtils;

/**
 * Keeps the operations tab's buttons in step with the operations as they change: "remove all"
 * while some have finished, and the buttons for the selected operation as it goes on.
 */
class ButtonStateUpdater implements Consumer<Operation> {

    final OperationsTab tab;
    final ToolItem removeAllItem;
    final ToolItem removeItem;
    final ToolItem revealItem;
    final ToolItem logItem;

    ButtonStateUpdater(OperationsTab tab, ToolItem removeAllItem, ToolItem removeItem, ToolItem revealItem, ToolItem logItem) {
        this.tab = tab;
        this.removeAllItem = removeAllItem;
        this.removeItem = removeItem;
        this.revealItem = revealItem;
        this.logItem = logItem;
    }

    @Override
    public void accept(Operation changed) {
        // SWT throws on a disposed widget, and changes can keep coming after the tab has closed.
        if (WidgetUtils.anyDisposed(tab, removeAllItem, removeItem, revealItem, logItem)) {
            return;
        }
        OperationTree tree = AppWindow.getInstance().getOperationTree();
        // Without an operations tree there is nothing to reflect, so the buttons keep their state.
        if (tree == null) {
            return;
        }
        removeAllItem.setEnabled(tree.selector.hasFinished());
        Operation selected = tree.getOperation();
        // With no selection, the per-operation buttons keep whatever state they last had.
        if (selected != null) {
            removeItem.setEnabled(selected.isFinished());
            revealItem.setEnabled(selected.getLocation() != null);
            logItem.setEnabled(tab.canOpenOperation(selected));
        }
    }
}
