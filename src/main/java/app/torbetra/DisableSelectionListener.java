/*
 * On selection, disables the owner's run button before calling startSync, so the button sends no
 * further selections until something enables it again.
 */
package app.torbetra;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disables the run button and starts the sync when selected.
 *
 */
class DisableSelectionListener extends SelectionAdapter
{
    final MongoAppController owner;

    DisableSelectionListener( MongoAppController owner )
    {
        super();
        this.owner = owner;
    }


    @Override
    public void widgetSelected( SelectionEvent e )
    {
        this.owner.runButton.setEnabled( false );
        this.owner.startSync();
    }
}
