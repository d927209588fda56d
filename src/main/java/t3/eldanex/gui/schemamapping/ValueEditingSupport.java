/*
 * Lets value nodes in a tree be edited as text. Only ValueNode elements are editable, and editing
 * starts from the node's value string. The result is not stored on the node; it is sent, with the
 * node's QueryMode and old value, to the handler's onValueEdited callback.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.mapping.QueryMode;
import t3.utils.widgets.TextCellEditingSupport;

class ValueEditingSupport extends TextCellEditingSupport {
    final EditHandler handler;

    ValueEditingSupport(final EditHandler handler, final TreeViewer viewer) {
        super( viewer );
        this.handler = handler;
    }

    @Override
    protected boolean canEdit( final Object element ) {
        return element instanceof ValueNode;
    }

    protected Object getValue( final Object element ) {
        return ( (ValueNode) element ).value;
    }

    protected void setValue( final Object element, final Object value ) {
        final ValueNode node = (ValueNode) element;
        final QueryMode item = node.queryMode;
        final String oldValue = node.value;
        final String newValue = (String) value;
        handler.onValueEdited.accept( item, oldValue, newValue );
    }
}
