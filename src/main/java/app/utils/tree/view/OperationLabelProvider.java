package app.utils.tree.view;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;

import app.utils.tree.OperationNode;

/**
 * Shows a row of the operations tree with its node's label: name, progress and status.
 */
class OperationLabelProvider extends LabelProvider implements IStyledLabelProvider {

    @Override
    public StyledString getStyledText(Object element) {
        return ((OperationNode) element).getLabel();
    }

    @Override
    public String getText(Object element) {
        return getStyledText(element).getString();
    }
}
