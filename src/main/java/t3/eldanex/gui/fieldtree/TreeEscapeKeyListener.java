package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

/**
 * Clears the tree selection when the user presses the escape key.
 */
class TreeEscapeKeyListener extends KeyAdapter {
    /** The tree whose selection is cleared when a user presses ESC. */
    final Tree tree;
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs the escape key listener for the controller and tree.
     * @param controller The controller that owns this tree.
     * @param tree The tree to use for calling {@link Tree#deselectAll()}
     */
    TreeEscapeKeyListener(FieldTreeController controller, Tree tree) {
        super();
        owner = controller;
        this.tree = tree;
    }
    /**
     * When the escape key is pressed, the tree selection is cleared and
     * the controller is given an empty selection.
     * @param e The key event.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        // Other keys fall through untouched.
        if(e.keyCode == SWT.ESC) {
            tree.deselectAll();
            // An empty selection is passed explicitly, because deselectAll does not fire a
            // selection event to the viewer's listeners.
            owner.setSelection(new StructuredSelection());
        }
    }
}
