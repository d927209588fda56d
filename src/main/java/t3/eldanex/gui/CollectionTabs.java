package t3.eldanex.gui;

import org.apache.commons.math3.util.Pair;

import t3.eldanex.gui.collections.EditorLocator;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.connman.Connection;
import t3.utils.tree.BaseNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.EditorKey;
import t3.utils.tree.NamedNode;
import t3.utils.tree.ViewNode;

/**
 * Opens collection tabs: from the connection tree (a collection already open is brought to
 * front) and from a collection tab (always a new tab).
 */
public final class CollectionTabs implements TabController {

    public static final CollectionTabs INSTANCE = new CollectionTabs();

    private CollectionTabs() {
    }

    /** Opens the tab of a collection or view node of the tree; other nodes are left alone. */
    public void open(BaseNode node) {
        if (node instanceof CollectionNode || node instanceof ViewNode) {
            NamedNode named = (NamedNode) node;
            open(named.getConnection(), named.getDatabase().getName(), named.getName());
        }
    }

    /** Brings the collection's tab to front, or opens one; {@code null} when none could open. */
    public CollectionEditor open(Connection connection, String databaseName, String collectionName) {
        AppWindow window = AppWindow.getInstance();
        // A tab matches only on connection, database and collection together.
        Pair<?, ?> found = EditorLocator.locateEditor(window.getShellInstance(), CollectionEditor.class,
                new EditorKey(connection, databaseName, collectionName));
        if (found != null) {
            // First is the tab item, second its editor.
            ManagedTabItem item = (ManagedTabItem) found.getFirst();
            item.getFolder().getManager().selectItem(item);
            // The folder holding the tab becomes the active one, where later tabs open.
            window.activateTabManager(item.getFolder().getManager());
            return (CollectionEditor) found.getSecond();
        }
        return EditorLocator.openCollectionTab(window.getActiveTabManager(), collectionName, databaseName, connection);
    }

    /** Opens another tab on the collection of the open connection of that name (if one is open). */
    @Override
    public void openTab(String connectionName, String databaseName, String collectionName) {
        AppWindow window = AppWindow.getInstance();
        for (Connection connection : window.getConnectionStore().getConnections()) {
            // The first connection with that name is used; if none has it, nothing opens.
            if (connection.getName().equals(connectionName)) {
                EditorLocator.openCollectionTab(window.getActiveTabManager(), collectionName, databaseName, connection);
                return;
            }
        }
    }
}
