/*
 * Provides the join column of the join tree: dataset nodes show their join label and other nodes
 * an empty string, while the tooltip and background come from the node itself.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/** The condition a dataset is joined on. */
class JoinLabelProvider extends ColumnLabelProvider {
    final JoinTreeComposite owner;

    JoinLabelProvider(JoinTreeComposite owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return element instanceof DatasetNode ? ((DatasetNode) element).getLabel() : "";
    }

    @Override
    public String getToolTipText(Object element) {
        return ((MappingNode) element).getHint();
    }

    @Override
    public Color getBackground(Object element) {
        return ((MappingNode) element).getBackgroundColor();
    }
}
