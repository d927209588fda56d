package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

/**
 * Clears the selection on ESC and refreshes the view. It differs from TreeEscapeKeyListener, which
 * passes an empty selection to the controller.
 */
class EscapeKeyListener extends KeyAdapter {
    final Tree tree;
    final FieldTreeController owner;
    EscapeKeyListener(FieldTreeController owner, Tree tree) {
        super();
        this.owner = owner;
        this.tree = tree;
    }
    /**
     * When the escape key is pressed, the selection is cleared and
     * the view is refreshed.
     * @param e The key event.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        if(e.keyCode == SWT.ESC) {
            tree.deselectAll();
            // A refresh is needed because clearing the selection does not redraw the dependent
            // views by itself.
            owner.refreshView();
        }
    }
}
