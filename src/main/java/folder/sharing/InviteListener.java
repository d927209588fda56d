/*
 * Forwards selections of the invite tool item to invite() on the FolderSharePage it was created
 * with.
 */
package folder.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InviteListener extends SelectionAdapter
{
    final FolderSharePage page;

    InviteListener(FolderSharePage page)
    {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        page.invite();
    }
}
