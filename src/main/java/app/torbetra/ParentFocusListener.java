/*
 * Focus adapter that asks the parent to refresh each time its widget gains focus; losing focus
 * does nothing.
 */
package app.torbetra;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Monitors focus changes.
 *
 */
class ParentFocusListener extends FocusAdapter
{
    final QueryType parent;

    ParentFocusListener( QueryType parent )
    {
        this.parent = parent;
    }


    @Override
    public void focusGained( FocusEvent e )
    {
        this.parent.refreshOnFocus();
    }
}
