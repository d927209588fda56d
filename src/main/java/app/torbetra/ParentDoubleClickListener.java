/*
 * Mouse adapter that reruns the parent's comparison on a double click; single clicks and other
 * mouse events go to MouseAdapter's empty handlers.
 */
package app.torbetra;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Listens for double-click events and runs a comparison
 */
class ParentDoubleClickListener extends MouseAdapter
{
    final QueryType parent;

    ParentDoubleClickListener( QueryType parent )
    {
        this.parent = parent;
    }


    @Override
    public void mouseDoubleClick( MouseEvent e )
    {
        this.parent.runComparison();
    }
}
