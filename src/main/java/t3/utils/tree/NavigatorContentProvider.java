/*
 * Feeds a JFace TreeViewer with the navigator's node hierarchy: connections and replica sets,
 * databases, their folder nodes (collections, system collections, buckets, views, roles, users,
 * functions) and indexes. Bit flags given at construction, plus three setters for roles, users and
 * functions, decide which folders appear under a database. Folders not yet loaded ask the
 * Connection to load names, passing a callback that runs on the UI thread to fill the node and
 * refresh it. A non-null return from these calls means the data can be used at once, so the node
 * is filled and refreshed directly. A pending "database.item" selection is matched when a folder's
 * names arrive and then selected in the viewer.
 */
package t3.utils.tree;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import app.utils.FeatureFlag;
import t3.utils.connman.Connection;
import t3.utils.connman.version.ServerVersion;
import t3.utils.stats.NodeStats;
import t3.utils.swt.SwtUtils;
import t3.utils.tree.folders.BucketsNode;
import t3.utils.tree.folders.CollectionsNode;
import t3.utils.tree.folders.FunctionsNode;
import t3.utils.tree.folders.LoadableNode;
import t3.utils.tree.folders.RolesNode;
import t3.utils.tree.folders.SystemCollectionsNode;
import t3.utils.tree.folders.UsersNode;
import t3.utils.tree.folders.ViewsNode;

public class NavigatorContentProvider implements ITreeContentProvider
{
    /**
     * Flags are single bits meant to be ORed together; for example SHOW_ITEMS | SHOW_VIEWS = 9,
     * and 9 & HIDE_CHILDREN = 0, so database children are still shown.
     */
    public static final int SHOW_ITEMS = 1;
    public static final int SHOW_BUCKETS = 2;
    public static final int SHOW_COLLECTIONS = 4;
    public static final int SHOW_VIEWS = 8;
    public static final int HIDE_CHILDREN = 16;

    private final TreeViewer viewer;
    /**
     * Holds "db" or "db.item" until a loaded folder finds a child whose owner name plus "." plus
     * name is equal; it is then reset to "" so the selection happens only once.
     */
    private String pendingSelection = "";
    private final int flags;
    private boolean showRoles;
    private boolean showUsers;
    private boolean showFunctions;

    public NavigatorContentProvider(TreeViewer viewer)
    {
        this(viewer, 0);
    }

    public NavigatorContentProvider(TreeViewer viewer, int flags)
    {
        this.viewer = viewer;
        this.flags = flags;
    }

    /**
     * With itemName null or empty the value is just the database name; otherwise for example
     * ("shop", "orders") gives "shop.orders".
     */
    public void setPendingSelection(String databaseName, String itemName)
    {
        this.pendingSelection = databaseName;
        if (!Strings.isNullOrEmpty(itemName))
            this.pendingSelection += "." + itemName;
    }

    @Override
    public Object[] getChildren(Object parentElement)
    {
        // Type checks run in a fixed order and the first match wins, so a more specific node type
        // must be tested before a type it extends.
        if(parentElement instanceof SplitterPanel)
            return ((SplitterPanel)parentElement).getItems().toArray();
        if(parentElement instanceof GroupNode)
            return ((GroupNode)parentElement).getChildren().toArray();
        if(parentElement instanceof ConnectionNode)
        {
            ConnectionNode connectionNode = (ConnectionNode)parentElement;
            // A copy is made so that putting the replica set node at the front does not change the
            // connection node's own child list.
            List list = new ArrayList(connectionNode.getChildren());
            NodeStats.INSTANCE.logDatabaseCount(connectionNode, list.size());
            ReplicaSetNode replicaSet = connectionNode.getReplicaSet();
            if(replicaSet != null)
            {
                // Asks the connection to refresh its children and, when that finishes, refreshes
                // the replica set subtree on the UI thread.
                connectionNode.getConnection().refreshChildren(()->{
                    SwtUtils.runInUiThread(this.viewer, () -> viewer.refresh(replicaSet, true));
                });
                list.add(0, replicaSet);
            }
            return list.toArray();
        }
        if(parentElement instanceof Database)
        {
            List list = new ArrayList();
            // HIDE_CHILDREN and a deferred database both give an empty array, matching
            // hasChildren, which reports no children in those cases.
            if((flags & HIDE_CHILDREN) == 0)
            {
                Database database = (Database)parentElement;
                if(!database.isDeferred())
                {
                    // Children come in a fixed order: collections, then system collections (server
                    // 3.4 or later with SHOW_COLLECTIONS), buckets (SHOW_BUCKETS and the GridFS
                    // feature), views, roles, users and functions.
                    list.add(database.getCollectionsNode());
                    if(database.getConnection().isVersionAtLeast(ServerVersion.of(3, 4)))
                        if((flags & SHOW_COLLECTIONS) > 0)
                            list.add(database.getSystemCollectionsNode());
                    if(((flags & SHOW_BUCKETS) > 0) && (BundleInfo.hasFeature(AppFeature.GRIDFS_BUCKET_MANAGEMENT)))
                        list.add(database.getBucketsNode());
                    if((flags & SHOW_VIEWS) > 0)
                        list.add(database.getViewsNode());
                    if(showRoles)
                        list.add(database.getRolesNode());
                    if(showUsers)
                        list.add(database.getUsersNode());
                    if(showFunctions)
                        list.add(database.getFunctionsNode());
                    // Starts loading the database in the background the first time its children
                    // are asked for while its collections are not yet loaded.
                    if(!database.isCollectionsLoaded())
                        expandNode(database);
                }
            }
            return list.toArray();
        }
        if(parentElement instanceof BucketsNode)
            return getBucketChildren((BucketsNode)parentElement);
        if(parentElement instanceof SystemCollectionsNode)
            return getSystemCollectionChildren((SystemCollectionsNode)parentElement);
        if(parentElement instanceof CollectionsNode)
            return getCollectionChildren((CollectionsNode)parentElement);
        if(parentElement instanceof ViewsNode)
            return getViewChildren((ViewsNode)parentElement);
        if(parentElement instanceof IndexesNode)
            return getIndexChildren((IndexesNode)parentElement);
        // Collections only get children when SHOW_ITEMS is set; this check comes after the folder
        // types, so they are matched first.
        if(((flags & SHOW_ITEMS) > 0) && (parentElement instanceof CollectionNode))
        {
            CollectionNode collection = (CollectionNode)parentElement;
            IndexesNode indexes = collection.getIndexesNode();
            // Called to fill the indexes node before it is returned; the array it returns is not
            // needed here.
            getIndexChildren(collection.getIndexesNode());
            if(collection.getStatsNode().isPresent())
                return new Object[] {indexes, collection.getStatsNode().get()};
            else
                return new Object[] {indexes};
        }
        if(parentElement instanceof ReplicaSetNode)
            return ((ReplicaSetNode)parentElement).getMembers().toArray();
        if(parentElement instanceof FunctionsNode)
            return getFunctionChildren((FunctionsNode)parentElement);
        if(parentElement instanceof UsersNode)
            return getUserChildren((UsersNode)parentElement);
        if(parentElement instanceof RolesNode)
            return getRoleChildren((RolesNode)parentElement);
        else
            return new Object[] {};
    }

    /**
     * The callback runs later on the UI thread: it fills the node, logs the count, looks for the
     * pending selection, refreshes the folder and selects the match if there is one. When the load
     * call instead returns a non-null value, the names are used at once and a refresh is queued.
     * Either way the current children are returned, which may be empty while loading is still
     * going on.
     */
    private Object[] getCollectionChildren(CollectionsNode collections)
    {
        Connection connection = collections.getConnection();
        if (!collections.isLoaded())
        {
            Logger.debug("CTCP: Loading collection names for " + collections.getOwnerName());
            if(connection.loadCollectionNames(collections.getOwnerName(), false, e -> SwtUtils.runInUiThread(this.viewer, ()->
            {
                collections.load();
                NodeStats.INSTANCE.logCollectionCount(collections.getCollectionName(), collections.getChildren().size());
                CollectionNode selected = null;
                if(!pendingSelection.isEmpty())
                {
                    for(Object child : collections.getChildren())
                    {
                        // Every child of a collections folder is assumed to be a CollectionNode;
                        // any other type would throw ClassCastException here.
                        CollectionNode collection = (CollectionNode)child;
                        if(pendingSelection.equals(collections.getOwnerName() + "." + collection.getName()))
                        {
                            Logger.debug("re-selecting previously selected item");
                            pendingSelection = "";
                            selected = collection;
                            break;
                        }
                    }
                }
                // The refresh comes before setSelection so that the viewer has tree items for the
                // new children when it selects one.
                viewer.refresh(collections, true);
                if(selected == null)
                    return;
                viewer.setSelection(new StructuredSelection(selected));
            }), true) != null)
            {
                collections.load();
                refreshNode(collections);
            }
        }
        return collections.getChildren().toArray();
    }

    /**
     * Drawing is turned off while the subtree is refreshed and its label updated, so the tree is
     * repainted once; the finally block turns it back on even if the refresh throws.
     */
    private void refreshNode(Object node)
    {
        SwtUtils.runInUiThread(this.viewer, () -> {
            this.viewer.getTree().setRedraw(false);
            try
            {
                this.viewer.refresh(node, true);
                this.viewer.update(node, null);
            } finally
            {
                this.viewer.getTree().setRedraw(true);
            }
        });
    }

    /**
     * Works like getCollectionChildren but loads view names and matches the pending selection
     * against ViewNode children.
     */
    private Object[] getViewChildren(ViewsNode views)
    {
        Connection connection = views.getConnection();
        if (!views.isLoaded())
        {
            Logger.debug("CTCP: Loading view names for " + views.getOwnerName());
            if(connection.loadViewNames(views.getOwnerName(), e -> SwtUtils.runInUiThread(this.viewer, ()->
            {
                views.load();
                NodeStats.INSTANCE.logCollectionCount(views.getCollectionName(), views.getChildren().size());
                ViewNode selected = null;
                if(!pendingSelection.isEmpty())
                {
                    for(Object child : views.getChildren())
                    {
                        ViewNode view = (ViewNode)child;
                        if(pendingSelection.equals(views.getOwnerName() + "." + view.getName()))
                        {
                            Logger.debug("re-selecting previously selected item");
                            pendingSelection = "";
                            selected = view;
                            break;
                        }
                    }
                }
                viewer.refresh(views, true);
                if(selected == null)
                    return;
                viewer.setSelection(new StructuredSelection(selected));
            })) != null)
            {
                views.load();
                refreshNode(views);
            }
        }
        return views.getChildren().toArray();
    }

    /**
     * Works like getCollectionChildren but for system collection names, with the same final true
     * argument to the load call.
     */
    private Object[] getSystemCollectionChildren(SystemCollectionsNode systemCollections)
    {
        Connection connection = systemCollections.getConnection();
        if (!systemCollections.isLoaded())
        {
            Logger.debug("CTCP: Loading system collection names for " + systemCollections.getOwnerName());
            if(connection.loadSystemCollectionNames(systemCollections.getOwnerName(), e -> SwtUtils.runInUiThread(this.viewer, ()->
            {
                systemCollections.load();
                NodeStats.INSTANCE.logCollectionCount(systemCollections.getCollectionName(), systemCollections.getChildren().size());
                CollectionNode selected = null;
                if(!pendingSelection.isEmpty())
                {
                    for(Object child : systemCollections.getChildren())
                    {
                        CollectionNode collection = (CollectionNode)child;
                        if(pendingSelection.equals(systemCollections.getOwnerName() + "." + collection.getName()))
                        {
                            Logger.debug("re-selecting previously selected item");
                            pendingSelection = "";
                            selected = collection;
                            break;
                        }
                    }
                }
                viewer.refresh(systemCollections, true);
                if(selected == null)
                    return;
                viewer.setSelection(new StructuredSelection(selected));
            }), true) != null)
            {
                systemCollections.load();
                refreshNode(systemCollections);
            }
        }
        return systemCollections.getChildren().toArray();
    }

    /**
     * Works like getCollectionChildren but loads GridFS bucket names and matches against
     * BucketNode children.
     */
    private Object[] getBucketChildren(BucketsNode buckets)
    {
        Connection connection = buckets.getConnection();
        if (!buckets.isLoaded())
        {
            Logger.debug("CTCP: Loading bucket names for " + buckets.getOwnerName());
            if(connection.loadBucketNames(buckets.getOwnerName(), e -> SwtUtils.runInUiThread(this.viewer, ()->
            {
                buckets.load();
                NodeStats.INSTANCE.logCollectionCount(buckets.getCollectionName(), buckets.getChildren().size());
                BucketNode selected = null;
                if(!pendingSelection.isEmpty())
                {
                    for(Object child : buckets.getChildren())
                    {
                        BucketNode bucket = (BucketNode)child;
                        if(pendingSelection.equals(buckets.getOwnerName() + "." + bucket.getName()))
                        {
                            Logger.debug("re-selecting previously selected item");
                            pendingSelection = "";
                            selected = bucket;
                            break;
                        }
                    }
                }
                viewer.refresh(buckets, true);
                if(selected == null)
                    return;
                viewer.setSelection(new StructuredSelection(selected));
            })) != null)
            {
                buckets.load();
                refreshNode(buckets);
            }
        }
        return buckets.getChildren().toArray();
    }

    /**
     * Both paths register refreshNode to run when the database finishes loading and expand the
     * collections folder. The callback path also refreshes the collections, system collections,
     * views and buckets folders first, all with drawing turned off.
     */
    private void expandNode(Database database)
    {
        if(database.getConnection().loadDatabase(database.getName(), false, e->
        SwtUtils.runInUiThread(this.viewer, ()->
        {
            database.whenLoaded(this::refreshNode);
            this.viewer.getTree().setRedraw(false);
            try
            {
                viewer.refresh(database.getCollectionsNode(), true);
                viewer.refresh(database.getSystemCollectionsNode(), true);
                viewer.refresh(database.getViewsNode(), true);
                viewer.refresh(database.getBucketsNode(), true);
                viewer.setExpandedState(database.getCollectionsNode(), true);
            } finally
            {
                viewer.getTree().setRedraw(true);
            }
        }))!=null)
        {
            database.whenLoaded(this::refreshNode);
            // Expansion is queued on the UI thread rather than done at once, because this runs
            // while the viewer is still asking for the database's children.
            SwtUtils.runInUiThread(this.viewer, ()->
            {
                this.viewer.getTree().setRedraw(false);
                try
                {
                    viewer.setExpandedState(database.getCollectionsNode(), true);
                } finally
                {
                    viewer.getTree().setRedraw(true);
                }
            });
        }
    }

    /**
     * Index lists are skipped for virtual collections, which return their current children
     * unchanged. Both the immediate path and the callback call clear() before adding nodes,
     * because each new IndexNode adds itself to the parent; without the clear, every reload would
     * add the indexes again.
     */
    protected Object[] getIndexChildren(IndexesNode indexes)
    {
        Connection connection = indexes.getConnection();
        if(!indexes.getCollection().isVirtual())
        {
            Logger.debug("Loading index names");
            List list = connection.loadIndexes(indexes.getDatabase().getName(), indexes.getCollection().getName(),
                    indexes.isSpecial(), e -> SwtUtils.runInUiThread(this.viewer, ()->
            {
                indexes.clear();
                // The callback reads the index list again from the connection instead of using the
                // value passed to it, and a null list leaves the node empty after the clear.
                List indexInfos = connection.getIndexes(indexes.getDatabase().getName(), indexes.getCollection().getName(), indexes.isSpecial());
                if (indexInfos != null)
                {
                    for (Iterator iterator = indexInfos.iterator(); iterator.hasNext();)
                    {
                        IndexInfo info = (IndexInfo)iterator.next();
                        // the new node adds itself to its parent
                        new IndexNode(info, indexes);
                    }
                }
                viewer.refresh(indexes, true);
            }));
            if(list != null)
            {
                indexes.clear();
                for (Iterator iterator1 = list.iterator(); iterator1.hasNext();)
                {
                    IndexInfo info = (IndexInfo)iterator1.next();
                    new IndexNode(info, indexes);
                }
            }
        }
        return indexes.getChildren().toArray();
    }

    /**
     * Does not load here; it registers refreshNode to run when the node is loaded and returns
     * whatever children exist now, possibly none.
     */
    private Object[] getFunctionChildren(FunctionsNode functions)
    {
        if(!functions.isLoaded())
        {
            Logger.debug("Loading function names for database: " + functions.getOwnerName());
            functions.whenLoaded(this::refreshNode);
        }
        return functions.getChildren().toArray();
    }

    private Object[] getUserChildren(UsersNode users)
    {
        if(!users.isLoaded())
        {
            Logger.debug("Loading user names for database: " + users.getOwnerName());
            users.whenLoaded(this::refreshNode);
        }
        return users.getChildren().toArray();
    }

    private Object[] getRoleChildren(RolesNode roles)
    {
        if(!roles.isLoaded())
        {
            Logger.debug("Loading role names for database: " + roles.getOwnerName());
            roles.whenLoaded(this::refreshNode);
        }
        return roles.getChildren().toArray();
    }

    @Override
    public Object getParent(Object inputElement)
    {
        if(inputElement instanceof BaseNode)
            return ((BaseNode)inputElement).getParent();
        return null;
    }

    @Override
    public boolean hasChildren(Object element)
    {
        // Each answer matches getChildren for the same type so the viewer shows an expand arrow
        // only where children can appear; a database reports children as soon as it is not
        // deferred, even before its folders have loaded.
        if(element instanceof SplitterPanel)
            return !((SplitterPanel)element).getItems().isEmpty();
        if(element instanceof GroupNode)
            return !((GroupNode)element).getChildren().isEmpty();
        if(element instanceof ConnectionNode)
            return !((ConnectionNode)element).getChildren().isEmpty();
        if(element instanceof Database)
        {
            if((flags & HIDE_CHILDREN) > 0)
                return false;
            return !((Database)element).isDeferred();
        }
        // Loadable folders report only their current children, so a folder whose names have not
        // arrived yet shows no expand arrow until it is refreshed.
        if(element instanceof LoadableNode)
            return !((LoadableNode)element).getChildren().isEmpty();
        // With SHOW_ITEMS a collection always reports children, since getChildren always returns
        // at least its indexes node.
        if(((flags & SHOW_ITEMS) > 0) && (element instanceof CollectionNode))
            return true;
        if(((flags & SHOW_ITEMS) > 0) && (element instanceof IndexesNode))
            return ((IndexesNode)element).getChildCount()>0;
        if(element instanceof ReplicaSetNode)
            return true;
        return false;
    }

    /**
     * Only a List input gives elements; any other input gives an empty tree.
     */
    @Override
    public Object[] getElements(Object inputElement)
    {
        if(inputElement instanceof List)
        {
            try
            {
                List list = (List)inputElement;
                // With starred items enabled, a SplitterPanel is put at the front of the caller's
                // own list; the check on the first element stops a second panel being added on
                // later calls.
                if((FeatureFlag.STARRED_ITEMS.isEnabled()) && (!list.isEmpty()) && (!(list.get(0) instanceof SplitterPanel)))
                    list.add(0, new SplitterPanel());
                return list.toArray();
            } catch (ClassCastException e)
            {
                return new Object[0];
            }
        }
        return new Object[0];
    }

    @Override
    public void dispose()
    {

    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {

    }

    /**
     * Only top-level tree items are searched, and connections are compared by identity, not
     * equals. Every child of a matching connection node is assumed to be a Database.
     */
    public void selectNode(Connection connection, String databaseName)
    {
        Database selected = null;
        TreeItem items[] = viewer.getTree().getItems();
        for (TreeItem item : items)
        {
            if ((item.getData() instanceof ConnectionNode) && (((ConnectionNode) item.getData()).getConnection() == connection))
            {
                Iterator iterator = ((ConnectionNode) item.getData()).getChildren().iterator();
                while (iterator.hasNext())
                {
                    Database database = (Database)iterator.next();
                    if (database.getName().equals(databaseName))
                    {
                        selected = database;
                        break;
                    }
                }
            }
        }

        if (selected != null)
            viewer.setSelection(new StructuredSelection(selected), true);
    }

    /**
     * Expands the matching database and loads any of its collections, views and system collections
     * folders not yet loaded, refreshing each, so that their items can be searched. Collections
     * are searched first, then functions, then views; the labelled break stops the outer loop at
     * the first match.
     */
    public void selectItem(Connection connection, String databaseName, String itemName)
    {
        NamedNode selected = null;
        TreeItem items[] = viewer.getTree().getItems();
        search:
        for (TreeItem item : items)
        {
            if ((item.getData() instanceof ConnectionNode) && (((ConnectionNode) item.getData()).getConnection() == connection))
            {
                Iterator iterator = ((ConnectionNode) item.getData()).getChildren().iterator();
                while (iterator.hasNext())
                {
                    Database database = (Database)iterator.next();
                    if (!database.getName().equals(databaseName))
                        continue;
                    viewer.setExpandedState(database, true);
                    if(!database.isCollectionsLoaded())
                    {
                        database.getCollectionsNode().load();
                        viewer.refresh(database.getCollectionsNode(), true);
                    }
                    if(!database.isViewsLoaded())
                    {
                        database.getViewsNode().load();
                        viewer.refresh(database.getViewsNode(), true);
                    }
                    if(!database.getSystemCollectionsNode().isLoaded())
                    {
                        database.getSystemCollectionsNode().load();
                        viewer.refresh(database.getSystemCollectionsNode(), true);
                    }
                    for(Iterator iterator1 = database.getCollectionItems().iterator(); iterator1.hasNext();)
                    {
                        CollectionNode collection = (CollectionNode)iterator1.next();
                        if(collection.getName().equals(itemName))
                        {
                            viewer.setExpandedState(database.getCollectionsNode(), true);
                            selected = collection;
                            break search;
                        }
                    }
                    for(Iterator iterator2 = database.getFunctionItems().iterator(); iterator2.hasNext();)
                    {
                        FunctionNode function = (FunctionNode)iterator2.next();
                        if(function.getName().equals(itemName))
                        {
                            viewer.setExpandedState(database.getViewsNode(), true);
                            selected = function;
                            break search;
                        }
                    }
                    for(Iterator iterator3 = database.getViewItems().iterator(); iterator3.hasNext();)
                    {
                        ViewNode view = (ViewNode)iterator3.next();
                        if(view.getName().equals(itemName))
                        {
                            viewer.setExpandedState(database.getSystemCollectionsNode(), true);
                            selected = view;
                            break search;
                        }
                    }
                }
            }
        }

        if (selected != null)
            viewer.setSelection(new StructuredSelection(selected), true);
    }

    /**
     * Returns the top-level ConnectionNode whose connection is the same object as the one given,
     * or null when there is none.
     */
    public ConnectionNode findDatabaseNode(Connection connection)
    {
        TreeItem items[] = viewer.getTree().getItems();
        for(TreeItem item : items)
        {
            if((item.getData() instanceof ConnectionNode))
            {
                ConnectionNode data = (ConnectionNode)item.getData();
                if(data.getConnection() == connection)
                    return data;
            }
        }
        return null;
    }

    /**
     * Looks in the same way as selectNode, but returns the first matching database instead of
     * selecting it, or null.
     */
    public Database findNode(Connection connection, String databaseName)
    {
        TreeItem items[] = viewer.getTree().getItems();
        for(TreeItem item : items)
        {
            if((item.getData() instanceof ConnectionNode) && (((ConnectionNode)item.getData()).getConnection() == connection))
            {
                for(Iterator iterator = ((ConnectionNode)item.getData()).getChildren().iterator(); iterator.hasNext();)
                {
                    Database database = (Database)iterator.next();
                    if(database.getName().equals(databaseName))
                        return database;
                }

            }
        }

        return null;
    }

    /**
     * These three options are read the next time getChildren is asked about a database; nothing is
     * refreshed when they are set.
     */
    public void setShowRoles(boolean showRoles)
    {
        this.showRoles = showRoles;
    }

    public void setShowUsers(boolean showUsers)
    {
        this.showUsers = showUsers;
    }

    public void setShowFunctions(boolean showFunctions)
    {
        this.showFunctions = showFunctions;
    }

    public boolean getShowRoles()
    {
        return this.showRoles;
    }

    public boolean getShowUsers()
    {
        return this.showUsers;
    }

    public boolean getShowFunctions()
    {
        return this.showFunctions;
    }
}
