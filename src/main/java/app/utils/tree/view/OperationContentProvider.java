/*
 * Feeds the operations tree viewer its rows: top-level operations come from an Operations input,
 * and each OperationNode reports its own children and parent.
 */
package app.utils.tree.view;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.tree.OperationNode;
import app.utils.tree.Operations;

/**
 * The rows of the operations tree: the model's operations, each with its child operations.
 */
class OperationContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
        // Any input other than an Operations model, null included, yields no rows.
        return input instanceof Operations ? ((Operations) input).getOperations().toArray() : new Object[0];
    }

    @Override
    public Object[] getChildren(Object element) {
        return ((OperationNode) element).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((OperationNode) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        return !((OperationNode) element).getChildren().isEmpty();
    }
}
