package app.sharing.ui;

import t3.sharing.SharedFolder;
import t3.sharing.ui.model.SharedFolderItem;

/** The place of an item in a shared folder: the folder, and the item shown for it in trees. */
public class SharedFolderNode {

    private final SharedFolder folder;
    private final SharedFolderItem item;

    public SharedFolderNode(SharedFolder folder, SharedFolderItem item) {
        this.folder = folder;
        this.item = item;
    }

    public SharedFolder getFolder() {
        return folder;
    }

    /** The tree element of the item, below the given one (none for a top element). */
    public SharedFolderItem createTreeItem(SharedFolderItem parent) {
        // A null parent leaves the item as a top element. The same item is returned either way.
        if (parent != null) {
            parent.addChild(item);
        }
        return item;
    }
}
