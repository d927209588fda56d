/*
 * Provides the name column of the join tree, with the icon and colours taken from the node.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/** The table, query or column of a join tree node. */
class NameLabelProvider extends ColumnLabelProvider {
    final JoinTreeComposite owner;

    NameLabelProvider(JoinTreeComposite owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        // A field node's own text is its target field name, so this column shows the SQL column
        // the field is read from; other nodes show their text.
        return element instanceof FieldNode ? ((FieldNode) element).getField().getColumn() : ((MappingNode) element).getText();
    }

    @Override
    public Image getImage(Object element) {
        return ((MappingNode) element).getIcon();
    }

    @Override
    public Color getForeground(Object element) {
        return ((MappingNode) element).getForegroundColor();
    }

    @Override
    public Color getBackground(Object element) {
        return ((MappingNode) element).getBackgroundColor();
    }
}
