/*
 * Colours table rows from their CollectionNode. For an item that is neither selected nor hot, and
 * only while the viewer input has elements, it finds the node at the item's position in
 * parent.itemList. It sets the text to highlightColor for highlighted nodes and to system red
 * otherwise, and sets the background to the node's colour.
 */
package app.torbetra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import t3.app.torbetra.model.CollectionNode;

/**
 * Sets the foreground and background colours of table items that are neither selected nor hot.
 *
 */
class TableItemColorListener implements Listener
{
    final QueryType parent;

    TableItemColorListener( QueryType parent )
    {
        this.parent = parent;
    }


    @Override
    public void handleEvent( Event event )
    {
        // Selected and hot items keep the platform's selection and hover colours.
        if ( ( event.detail & SWT.SELECTED ) == 0 )
        {
            if ( ( event.detail & SWT.HOT ) == 0 )
            {
                if ( !this.parent.viewer.getInput().getElements().isEmpty() )
                {
                    TableItem item = (TableItem) event.item;

                    // itemList and the input's elements must share one order; an item absent from
                    // itemList gives index -1, and get throws.
                    CollectionNode node = this.parent.viewer.getInput()
                                                            .getElements()
                                                            .get( this.parent.itemList.indexOf( item ) );
                    boolean highlighted = node.isHighlighted();
                    item.setForeground( highlighted ?
                        this.parent.highlightColor :
                        this.parent.getDisplay().getSystemColor( SWT.COLOR_RED ) );
                    item.setBackground( node.getColor() );
                }
            }
        }
    }
}
