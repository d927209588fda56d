package t3.sharing.ui.model;

import java.util.ArrayList;
import java.util.List;

/** An entry of a tree of shared resources: a resource, or a folder that holds others. */
public class SharedFolderItem {

    private String name;
    private SharedFolderItem parent;
    /**
     * getChildren hands out this very list, so changes to it change the tree.
     */
    private final List<SharedFolderItem> children = new ArrayList<>();

    public SharedFolderItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SharedFolderItem getParent() {
        return parent;
    }

    /** Puts the item below the parent (its place in the tree, without listing it as a child). */
    public void setParent(SharedFolderItem parent) {
        // The parent's children list stays as it is.
        this.parent = parent;
    }

    public List<SharedFolderItem> getChildren() {
        return children;
    }

    /**
     * Sets the back link and lists the child. The child stays in any earlier parent's list.
     */
    public void addChild(SharedFolderItem child) {
        child.parent = this;
        children.add(child);
    }

    @Override
    public String toString() {
        return name;
    }
}
