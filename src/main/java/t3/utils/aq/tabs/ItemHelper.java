/*
 * Drag detection on each attached folder records the pressed tab and, on the first drag, installs
 * one display-wide MouseUp filter. The mouse-up then looks for the folder under the cursor and
 * asks the manager either to move the tab there or to detach it. The dragged field is the only
 * link between the two events, and dispose removes the filter.
 */
package t3.utils.aq.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Drags tabs with the mouse: dropped on a tab folder (of any window) the tab moves there, dropped
 * outside the program's windows it is detached into a window of its own.
 */
public class ItemHelper {

    private final TabManager manager;
    /**
     * One listener instance is kept so that dispose can remove exactly the filter that was added.
     */
    private final Listener mouseUp = this::onMouseUp;
    private Display display;
    private ManagedTabItem dragged;

    ItemHelper(TabManager manager) {
        this.manager = manager;
    }

    /** Lets the tabs of the folder be dragged. */
    void attach(TabFolderEx folder) {
        folder.addListener(SWT.DragDetect, event -> startDrag(folder, event));
    }

    private void startDrag(TabFolderEx folder, Event event) {
        ManagedTabItem item = folder.findItemAt(new Point(event.x, event.y));
        if (item == null || item.getContent() == null) {
            return;
        }
        dragged = item;
        // The filter is added once per helper, not once per drag.
        if (display == null) {
            display = folder.getDisplay();
            display.addFilter(SWT.MouseUp, mouseUp);
        }
        folder.setCursor(display.getSystemCursor(SWT.CURSOR_SIZEALL));
    }

    private void onMouseUp(Event event) {
        ManagedTabItem item = dragged;
        dragged = null;
        // A mouse-up with no drag pending, or on a tab closed in the meantime, is ignored; dragged
        // is cleared first so each drag ends only once.
        if (item == null || item.isDisposed()) {
            return;
        }
        TabFolderEx source = item.getFolder();
        source.setCursor((Cursor) null);
        Point where = display.getCursorLocation();
        Control target = display.getCursorControl();
        TabFolderEx folder = findFolder(target);
        if (folder != null) {
            drop(item, folder, folder.toControl(where));
        } else if (target == null && item.getContent().allowsDetach()) {
            manager.detachItem(item, where);
        }
    }

    private void drop(ManagedTabItem item, TabFolderEx folder, Point point) {
        ManagedTabItem over = folder.findItemAt(point);
        if (over == item) {
            return;
        }
        // A move to the right within the same folder adds one to the index, e.g. the tab at 1
        // dropped on the tab at 3 gives 4.
        int index = over == null ? -1 : folder.indexOf(over);
        if (folder == item.getFolder() && index > folder.indexOf(item)) {
            index++;
        }
        if (folder == item.getFolder() && over == null) {
            return;
        }
        manager.moveItem(item, folder, index);
    }

    private static TabFolderEx findFolder(Control control) {
        while (control != null) {
            if (control instanceof TabFolderEx && !control.isDisposed()) {
                TabFolderEx folder = (TabFolderEx) control;
                return folder.getManager().isDisposed() ? null : folder;
            }
            control = control.getParent();
        }
        return null;
    }

    /** Stops following the mouse (the manager's window is gone). */
    public void dispose() {
        if (display != null && !display.isDisposed()) {
            display.removeFilter(SWT.MouseUp, mouseUp);
        }
        display = null;
        dragged = null;
    }
}
