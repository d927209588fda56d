/*
 * Provides the text and background for a join tree column: dataset nodes show their alias and
 * target field, and other nodes show their own text.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/** A dataset's alias and field, or the field name a column becomes. */
class AliasLabelProvider extends ColumnLabelProvider {
    final JoinTreeComposite owner;

    AliasLabelProvider(JoinTreeComposite owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof DatasetNode) {
            DatasetNode node = (DatasetNode) element;
            String field = node.getSecondaryText();
            // The arrow and field appear only when a field is set: alias "o" with field "items"
            // gives "o → items", and with no field just "o".
            return node.getDataset().getAlias() + (field.isEmpty() ? "" : " \u2192 " + field);
        }
        return ((MappingNode) element).getText();
    }

    @Override
    public Color getBackground(Object element) {
        // Every element is treated as a MappingNode for its colour.
        return ((MappingNode) element).getBackgroundColor();
    }
}
