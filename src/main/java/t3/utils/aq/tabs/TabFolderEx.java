package t3.utils.aq.tabs;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A tab folder of a {@link TabManager}: holds {@link ManagedTabItem}s and knows its manager.
 */
public class TabFolderEx extends CTabFolder {

    private final TabManager manager;
    private boolean locked;

    public TabFolderEx(TabManager manager, Composite parent) {
        super(parent, SWT.BORDER | SWT.CLOSE | SWT.FLAT);
        this.manager = manager;
        setSimple(false);
        // Close buttons show on unselected tabs too, not only on the one in front.
        setUnselectedCloseVisible(true);
        setMRUVisible(true);
        // Tab titles are shortened when space runs short, but never below 8 characters.
        setMinimumCharacters(8);
        // Every folder joins the manager's drag helper as it is built, so the helper must exist
        // before the first folder.
        manager.getHelper().attach(this);
    }

    /**
     * SWT refuses subclasses of its widgets unless this check is overridden.
     */
    @Override
    protected void checkSubclass() {
        // extending is allowed
    }

    public TabManager getTabManager() {
        return manager;
    }

    public TabManager getManager() {
        return manager;
    }

    /** The managed items, in their order. */
    @Override
    public ManagedTabItem[] getItems() {
        // Items that are not ManagedTabItems are left out, so positions in this array can differ
        // from indexOf when such items exist.
        return Arrays.stream(super.getItems())
                     .filter(ManagedTabItem.class::isInstance)
                     .toArray(ManagedTabItem[]::new);
    }

    public ManagedTabItem[] getAllItems() {
        return getItems();
    }

    public ManagedTabItem getSelectedItem() {
        CTabItem selection = getSelection();
        return selection instanceof ManagedTabItem ? (ManagedTabItem) selection : null;
    }

    public ManagedTabItem getSelectedTab() {
        return getSelectedItem();
    }

    public ManagedTabItem getSelectedTabItem() {
        return getSelectedItem();
    }

    /** The item showing the content, {@code null} when none does. */
    public ManagedTabItem findItemByContent(TabContentComposite content) {
        for (ManagedTabItem item : getItems()) {
            // Disposed items are skipped, and the first match wins.
            if (!item.isDisposed() && item.getContent() == content) {
                return item;
            }
        }
        return null;
    }

    /** The item whose tab is at the point (in this folder's coordinates). */
    public ManagedTabItem findItemAt(Point point) {
        // Returns null over empty space or over a tab that is not a ManagedTabItem.
        CTabItem item = getItem(point);
        return item instanceof ManagedTabItem ? (ManagedTabItem) item : null;
    }

    /** A locked folder stays even when its last tab closes. */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
