/*
 * On a double click, calls activateItem on the parent; nothing is read from the event, so the
 * parent decides which item is activated.
 */
package app.torbetra;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Listens for double-click events and activates the item.
 *
 */
class ParentMouseDoubleClickListener extends MouseAdapter
{
    final QueryType parent;

    ParentMouseDoubleClickListener( QueryType parent )
    {
        this.parent = parent;
    }


    @Override
    public void mouseDoubleClick( MouseEvent e )
    {
        this.parent.activateItem();
    }
}
