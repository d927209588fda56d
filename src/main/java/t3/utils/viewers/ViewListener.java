package t3.utils.viewers;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Input on a viewer that its owner handles: the context menu, double clicks, keys and refresh.
 */
public interface ViewListener {

    /** Adds the items for the current selection to the (emptied) context menu. */
    void fillMenu(Menu menu);

    /**
     * Handlers get the raw SWT events and read position, button and keys from them.
     */
    void onDoubleClick(MouseEvent event);

    void keyPressed(KeyEvent event);

    void onRefresh();
}
