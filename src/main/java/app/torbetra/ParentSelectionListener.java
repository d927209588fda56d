/*
 * On widget selection, runs the parent's comparison; default selection events go to
 * SelectionAdapter's empty handler.
 */
package app.torbetra;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Monitors selection changes.
 *
 */
class ParentSelectionListener extends SelectionAdapter
{
    final QueryType parent;

    ParentSelectionListener( QueryType parent )
    {
        this.parent = parent;
    }


    @Override
    public void widgetSelected( SelectionEvent e )
    {
        this.parent.runComparison();
    }
}
