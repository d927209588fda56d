/*
 * Mouse handler for a TabFolderEx. A middle-button press closes the tab under the pointer after
 * confirmation, and a left double click on a tab opens a new tab through the window's actions.
 */
package t3.utils.aq.tabs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

import t3.eldanex.gui.AppWindow;
import app.utils.TabActions;

/**
 * Handles middle-mouse clicks and double clicks on tabs.
 */
class TabMouseListener extends MouseAdapter
{
    final TabFolderEx folder;
    final TabManager tabManager;

    TabMouseListener(TabManager manager, TabFolderEx folderEx)
    {
        this.tabManager = manager;
        this.folder = folderEx;
    }


    @Override
    public void mouseDown(MouseEvent e)
    {
        if (e.button == 2)
        {
            Point pt = new Point(e.x, e.y);
            ManagedTabItem tab = folder.findItemAt(pt);
            if (tab == null)
                return;

            // Tabs that do not show a close button are never closed by a middle click.
            if (!tab.getShowClose())
                return;                   
            
            if (TabActions.confirmClose(tab))           
                tab.dispose();
        }
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        // If the manager reports that it cannot close, double clicks do nothing.
        if (!tabManager.canClose())
            return;
        
        Point pt = new Point(e.x, e.y);
        ManagedTabItem activeItem = folder.findItemAt(pt);

        // A double click outside every tab, or with another button, is ignored.
        if ((activeItem != null) && (e.button == 1))
            AppWindow.getInstance().getActions().openNewTab();
    }

    
}
