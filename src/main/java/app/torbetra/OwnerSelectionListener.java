/*
 * On selection, calls refreshSelection on the owner's parent, reaching it through the SyncOwner's
 * parent field instead of holding the parent directly.
 */
package app.torbetra;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Monitors selection changes.
 *
 */
class OwnerSelectionListener extends SelectionAdapter
{
    final SyncOwner owner;

    OwnerSelectionListener( SyncOwner owner )
    {
        this.owner = owner;
    }


    @Override
    public void widgetSelected( SelectionEvent e )
    {
        this.owner.parent.refreshSelection();
    }
}
