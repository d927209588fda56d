/*
 * On selection, asks the parent's treeViewer to redraw; nothing is read from the event, so any
 * selection on the widget triggers it.
 */
package app.torbetra;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener to redraw the tree.
 */
class RedrawSelectionListener extends SelectionAdapter
{
    final QueryType parent;

    RedrawSelectionListener( QueryType parent )
    {
        this.parent = parent;
    }


    @Override
    public void widgetSelected( SelectionEvent e )
    {
        this.parent.treeViewer.redraw();
    }
}
