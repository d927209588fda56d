/*
 * Builds a panel with a toolbar and a context menu for adding and removing collections and
 * databases in a connection tree shown by a JFace TreeViewer. Each action reads the viewer's first
 * selected node and resolves the owning database or connection node from it. It then prompts for a
 * name through a TargetPicker with a validator, changes the node tree, records the new node in the
 * panel's collections or databases set, refreshes the viewer and reselects the node. Toolbar and
 * menu enablement both come from the selected node's type and from set membership, and the action
 * methods call updateToolItems themselves after changing the tree. The viewer may be supplied
 * later through setTreeViewer, but it must be set before the menu, the actions or syncConnections
 * are used.
 */
package t3.utils.export.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.fieldtree.PopupOwner;
import app.utils.NameValidation;
import t3.utils.actions.MenuItemIds;
import t3.utils.connman.Connection;
import t3.utils.gui.MenuEntry;
import t3.utils.gui.dialogs.TargetPicker;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.tree.BaseNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.Database;
import t3.utils.tree.NavigatorContentProvider;
import t3.utils.tree.containers.MongoAppController;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.widgets.WidgetUtils;

public class CollectionTreePanel extends Composite {
   /**
    * Collection nodes added through this panel; membership in this set, not the node type, decides
    * whether Remove collection is enabled.
    */
   protected final Set collections;
   /**
    * Database nodes added through this panel; membership in this set decides whether Remove
    * database is enabled.
    */
   protected final Set databases;
   /**
    * Entries read as PopupOwner by syncConnections, each giving a connection id, a database name
    * and a collection name.
    */
   private final List connections;
   /**
    * Qualified names of the form database.collection, recorded when a collection is added or
    * synced; for example, database shop and collection orders give shop.orders.
    */
   private Set knownNames = new HashSet();
   protected ToolBar toolBar;
   protected ToolItem addCollectionItem;
   protected ToolItem spareItem;
   protected ToolItem removeCollectionItem;
   protected ToolItem addDatabaseItem;
   protected ToolItem removeDatabaseItem;
   protected ToolItem refreshItem;
   protected TreeViewer treeViewer;
   protected Menu contextMenu;

   public CollectionTreePanel(Composite parent) {
      // Starts with no viewer and empty sets. setTreeViewer must be called before anything reads
      // the tree, since only getSelectedNode checks for a null viewer.
      this(parent, (TreeViewer)null, new HashSet(), new HashSet(), new ArrayList());
   }

   public CollectionTreePanel(Composite parent, TreeViewer treeViewer, Set collections, Set databases, List connections) {
      super(parent, SWT.NONE);
      this.treeViewer = treeViewer;
      this.collections = collections;
      this.databases = databases;
      this.connections = connections;
      this.createToolBar();
   }

   public void setTreeViewer(TreeViewer treeViewer) {
      this.treeViewer = treeViewer;
   }

   /**
    * Returns the live set, so any change a caller makes also changes the panel's enablement
    * checks.
    */
   public Set getCollections() {
      return this.collections;
   }

   public Set getDatabases() {
      return this.databases;
   }

   protected void createToolBar() {
      this.toolBar = (ToolBar)ToolBarFactory.DEFAULT.create(this);
      this.toolBar.setLayout(GridLayoutBuilder.create().build());
      this.toolBar.setLayoutData(GridDataBuilder.create().build());
      this.addCollectionItem = new ToolItem(this.toolBar, SWT.PUSH);
      this.addCollectionItem.setText("Add collection");
      this.addCollectionItem.setToolTipText("Add collection");
      this.addCollectionItem.setImage(IconLoader.getImage(IconName.CollectionAdd));
      // Every tool item starts disabled; updateToolItems enables them once a node is selected.
      this.addCollectionItem.setEnabled(false);
      this.addCollectionItem.addSelectionListener(new AddCollectionListener(this));
      this.removeCollectionItem = new ToolItem(this.toolBar, SWT.PUSH);
      this.removeCollectionItem.setText("Remove collection");
      this.removeCollectionItem.setToolTipText("Remove collection");
      this.removeCollectionItem.setImage(IconLoader.getImage(IconName.CollectionRemove));
      this.removeCollectionItem.setEnabled(false);
      this.removeCollectionItem.addSelectionListener(new RemoveCollectionListener(this));
      this.addDatabaseItem = new ToolItem(this.toolBar, SWT.PUSH);
      this.addDatabaseItem.setText("Add database");
      this.addDatabaseItem.setToolTipText("Add database");
      this.addDatabaseItem.setImage(IconLoader.getImage(IconName.DatabaseAdd));
      this.addDatabaseItem.setEnabled(false);
      this.addDatabaseItem.addSelectionListener(new AddDatabaseListener(this));
      this.removeDatabaseItem = new ToolItem(this.toolBar, SWT.PUSH);
      this.removeDatabaseItem.setText("Remove database");
      this.removeDatabaseItem.setToolTipText("Remove database");
      this.removeDatabaseItem.setImage(IconLoader.getImage(IconName.DatabaseRemove));
      this.removeDatabaseItem.setEnabled(false);
      this.removeDatabaseItem.addSelectionListener(new RemoveDatabaseListener(this));
      this.refreshItem = new ToolItem(this.toolBar, SWT.PUSH);
      this.refreshItem.setText("Refresh");
      this.refreshItem.setToolTipText("Refresh");
      this.refreshItem.setImage(IconLoader.getImage(IconName.Refresh));
      this.refreshItem.setEnabled(false);
      this.refreshItem.addSelectionListener(new RefreshListener(this));
   }

   public void createContextMenu() {
      // Needs the viewer to be set. The pop-up menu is owned by the tree's shell and attached to
      // the tree.
      Tree tree = this.treeViewer.getTree();
      this.contextMenu = new Menu(tree.getShell(), SWT.POP_UP);
      tree.setMenu(this.contextMenu);
      this.contextMenu.addMenuListener(new ContextMenuListener(this));
   }

   protected void fillContextMenu() {
      // Old items are disposed and all entries are rebuilt, so the enablement reflects the current
      // selection each time. The rules match updateToolItems.
      MenuItem[] items = this.contextMenu.getItems();
      int count = items.length;

      for(int i = 0; i < count; ++i) {
         MenuItem item = items[i];
         item.dispose();
      }

      BaseNode node = this.getSelectedNode();
      MenuEntry addCollectionEntry = new MenuEntry(this.contextMenu, SWT.NONE);
      addCollectionEntry.setText("Add collection");
      addCollectionEntry.setImage(IconLoader.getImage(IconName.CollectionAdd));
      addCollectionEntry.setEnabled(node instanceof Database || node instanceof MongoAppController || node instanceof CollectionNode);
      addCollectionEntry.addSelectionListener(new AddCollectionMenuListener(this));
      MenuEntry removeCollectionEntry = new MenuEntry(this.contextMenu, SWT.NONE);
      removeCollectionEntry.setText("Remove collection");
      removeCollectionEntry.setImage(IconLoader.getImage(IconName.CollectionRemove));
      // A CollectionNode that was not added through this panel stays disabled for removal here.
      removeCollectionEntry.setEnabled(this.collections.contains(node));
      removeCollectionEntry.addSelectionListener(new RemoveCollectionMenuListener(this));
      MenuEntry addDatabaseEntry = new MenuEntry(this.contextMenu, SWT.NONE);
      addDatabaseEntry.setText("Add database");
      addDatabaseEntry.setImage(IconLoader.getImage(IconName.DatabaseAdd));
      addDatabaseEntry.setEnabled(node instanceof ConnectionNode || node instanceof Database || node instanceof CollectionNode);
      addDatabaseEntry.addSelectionListener(new AddDatabaseMenuListener(this));
      MenuEntry removeDatabaseEntry = new MenuEntry(this.contextMenu, SWT.NONE);
      removeDatabaseEntry.setText("Remove database");
      removeDatabaseEntry.setImage(IconLoader.getImage(IconName.DatabaseRemove));
      removeDatabaseEntry.setEnabled(this.databases.contains(node));
      removeDatabaseEntry.addSelectionListener(new RemoveDatabaseMenuListener(this));
      MenuEntry refreshEntry = new MenuEntry(this.contextMenu, SWT.NONE);
      refreshEntry.setText("Refresh");
      refreshEntry.setImage(IconLoader.getImage(IconName.Refresh));
      // Refresh needs only some selected node; the shown accelerator is taken from the refresh-all
      // menu id.
      refreshEntry.setEnabled(node != null);
      refreshEntry.addSelectionListener(new RefreshMenuListener(this));
      refreshEntry.setAccelerator(MenuItemIds.CONNECTION_TREE_REFRESH_ALL.getFirstAccelerator());
   }

   public void addCollection() {
      CollectionNode collection = this.promptCollection("Add New Collection");
      // Nothing happens when the prompt is cancelled or when the selection has no resolvable
      // database.
      if (collection != null) {
         this.collections.add(collection);
         this.knownNames.add(collection.getDatabaseName() + "." + collection.getName());
         // Only the parent folder of the new node is refreshed; selecting with reveal set to true
         // scrolls the node into view.
         this.treeViewer.refresh(collection.getParentFolder(), true);
         StructuredSelection selection = new StructuredSelection(collection);
         this.treeViewer.setSelection(selection, true);
         this.updateToolItems();
      }

   }

   public void removeCollection() {
      BaseNode node = this.getSelectedNode();
      if (node instanceof CollectionNode) {
         CollectionNode collection = (CollectionNode)node;
         // The node is detached first and then dropped from the panel's set, and its parent folder
         // is then refreshed.
         collection.remove();
         this.collections.remove(collection);
         this.treeViewer.refresh(collection.getParentFolder(), true);
         this.updateToolItems();
      }

   }

   /**
    * Renames the selected collection node in place; any other selection does nothing.
    */
   public void renameCollection() {
      BaseNode node = this.getSelectedNode();
      CollectionNode collection = node instanceof CollectionNode ? this.promptCollection("Rename Collection", (CollectionNode)node) : null;
      if (collection != null) {
         // The same node object stays in the panel's sets after renaming, so only the viewer is
         // refreshed.
         this.treeViewer.refresh(collection.getParentFolder(), true);
         StructuredSelection selection = new StructuredSelection(collection);
         this.treeViewer.setSelection(selection, true);
      }

   }

   protected CollectionNode promptCollection(String title) {
      return this.promptCollection(title, null);
   }

   /** Like {@link #promptCollection(String)}; a given collection is renamed instead of a new one made. */
   private CollectionNode promptCollection(String title, CollectionNode collection) {
      // When renaming, the database is resolved from the node being renamed, otherwise from the
      // selection. For example, a selected CollectionNode leads to its parent folder's database,
      // and a new node goes into that database's collections folder.
      BaseNode node = collection != null ? collection : this.getSelectedNode();
      Database database;
      if (node instanceof Database) {
         database = (Database)node;
      } else if (node instanceof MongoAppController) {
         database = ((MongoAppController)node).getDatabase();
      } else {
         if (!(node instanceof CollectionNode)) {
            // Any other node type, or no selection at all, returns null without showing a dialog.
            return null;
         }

         database = ((CollectionNode)node).getParentFolder().getDatabase();
      }

      // On rename the field is prefilled with the current name, and on add it starts empty; the
      // validator checks names against the resolved database.
      TargetPicker picker = new TargetPicker(Display.getCurrent().getActiveShell(), title, "Please enter a name for the collection:", collection != null ? collection.getName() : "", this.collectionNameValidator(database), false);
      // Cancel changes nothing.
      if (picker.open() == Window.OK) {
         if (collection != null) {
            collection.setName(picker.getValue());
         } else {
            collection = new CollectionNode(picker.getValue(), database.getCollectionsFolder());
         }

         return collection;
      } else {
         return null;
      }
   }

   public void addDatabase() {
      // The target connection comes from a selected connection node, from a selected database's
      // connection, or from a selected collection's database; any other selection does nothing.
      BaseNode node = this.getSelectedNode();
      ConnectionNode connectionNode;
      if (node instanceof ConnectionNode) {
         connectionNode = (ConnectionNode)node;
      } else if (node instanceof Database) {
         connectionNode = ((Database)node).getConnectionNode();
      } else {
         if (!(node instanceof CollectionNode)) {
            return;
         }

         connectionNode = ((CollectionNode)node).getDatabase().getConnectionNode();
      }

      TargetPicker picker = new TargetPicker(Display.getCurrent().getActiveShell(), "Add New Database", "Please enter a name for the database:", "", this.databaseNameValidator(connectionNode));
      if (picker.open() == Window.OK) {
         String name = picker.getValue();
         Database database = new Database(name, connectionNode);
         database.attach();
         this.databases.add(database);
         // The whole tree is refreshed here, whereas addCollection refreshes only one folder.
         this.treeViewer.refresh(true);
         StructuredSelection selection = new StructuredSelection(database);
         this.treeViewer.setSelection(selection, true);
         this.updateToolItems();
      }

   }

   public void removeDatabase() {
      BaseNode node = this.getSelectedNode();
      if (node instanceof Database) {
         Database database = (Database)node;
         // The database is removed from its connection node first and then from the panel's set.
         database.getConnectionNode().removeDatabase(database);
         this.databases.remove(database);
         this.treeViewer.refresh(true);
         this.updateToolItems();
      }

   }

   public void refresh() {
      // Only the first selected object counts. The reload is handed to the connection refresher as
      // its callback, together with the selected node's connection.
      final Object selected = this.getSelectedObject();
      if (selected instanceof BaseNode) {
         Runnable runnable = () -> {
            this.reloadTree(((BaseNode)selected).getConnection());
         };
         AppWindow.getInstance().getConnectionRefresher().refresh(((BaseNode)selected).getConnection(), selected, runnable);
      }
   }

   private void reloadTree(Connection connxn) {
      // The viewer input is the live list of root ConnectionNodes, and it is rebuilt in place.
      List nodes = (List)this.treeViewer.getInput();
      if (nodes != null) {
         // The copy is taken before clearing, so the filter can still see which connections were
         // shown.
         List nodesCopy = List.copyOf(nodes);
         nodes.clear();
         // A fresh ConnectionNode is built for each managed connection and kept only if the copy
         // contains an equal one. Roots therefore follow the manager's order, and connections not
         // shown before stay hidden; for example, manager A, B, C with copy [C, A] gives [A, C].
         AppWindow.getInstance().getConnectionManager().getConnections().stream().map(ConnectionNode::new).filter(nodesCopy::contains).forEach(nodes::add);
      }

      this.treeViewer.refresh();
      this.treeViewer.getTree().setFocus();
      // The rebuilt roots are new objects, so the root whose connection equals the refreshed one
      // is found and selected again.
      if (nodes != null && connxn != null) {
         nodes.stream().filter((cn) -> ((ConnectionNode)cn).getConnection().equals(connxn)).findFirst().ifPresent((cn) -> {
            this.treeViewer.setSelection(new StructuredSelection(cn));
         });
      }

      this.updateToolItems();
   }

   private Object getSelectedObject() {
      Object[] selected = this.getSelectedObjects();
      // Returns null when the tree is disposed or nothing is selected.
      return selected == null || selected.length == 0 ? null : selected[0];
   }

   private Object[] getSelectedObjects() {
      Tree tree = this.treeViewer.getTree();
      // A disposed tree yields null instead of a call to getSelection.
      if (tree.isDisposed()) {
         return null;
      } else {
         TreeItem[] selection = tree.getSelection();
         return selection == null ? null : Arrays.stream(selection).map(Widget::getData).toArray();
      }
   }

   public void updateToolItems() {
      BaseNode node = this.getSelectedNode();
      // With no selection every tool item is disabled. Otherwise the add actions follow the node
      // type and the remove actions follow set membership.
      if (node != null) {
         this.toolBar.setEnabled(true);
         this.addCollectionItem.setEnabled(node instanceof Database || node instanceof MongoAppController || node instanceof CollectionNode);
         this.addDatabaseItem.setEnabled(node instanceof ConnectionNode || node instanceof Database || node instanceof CollectionNode);
         boolean isCollection = this.collections.contains(node);
         this.removeCollectionItem.setEnabled(isCollection);
         this.removeDatabaseItem.setEnabled(this.databases.contains(node));
         this.refreshItem.setEnabled(true);
      } else {
         ToolItem[] items;
         int count = (items = this.toolBar.getItems()).length;

         for(int i = 0; i < count; ++i) {
            ToolItem item = items[i];
            item.setEnabled(false);
         }
      }

   }

   public void expandNode(BaseNode node) {
      if (node instanceof Database) {
         Database database = (Database)node;
         // Only a database that is not yet loaded is passed to the content provider's getChildren,
         // and the returned array is not kept.
         if (!database.isLoaded()) {
            NavigatorContentProvider provider = (NavigatorContentProvider)this.treeViewer.getContentProvider();
            provider.getChildren(node);
         }
      }

   }

   public BaseNode getSelectedNode() {
      if (this.treeViewer == null) {
         return null;
      } else {
         TreeItem[] selection = this.treeViewer.getTree().getSelection();
         // The first selected item's data is cast to BaseNode, so every item's data in this tree
         // must be one.
         return selection != null && selection.length != 0 ? (BaseNode)selection[0].getData() : null;
      }
   }

   // Adds the databases and collections listed for the given connection to the tree
   public void syncConnections(UUID connxnId) {
      // The connection is found by walking up from each root item to a ConnectionNode of that id;
      // nothing is added if no root item has one.
      if (!this.connections.isEmpty()) {
         // The inner loop stops once a match is set, so the first root whose parent chain holds a
         // ConnectionNode with that id wins.
         ConnectionNode connectionNode = null;
         for (TreeItem item : this.treeViewer.getTree().getItems()) {
            for (BaseNode node = (BaseNode)item.getData(); node != null && connectionNode == null; node = node.getParent()) {
               if (node instanceof ConnectionNode && ((ConnectionNode)node).getConnection().getId().equals(connxnId)) {
                  connectionNode = (ConnectionNode)node;
               }
            }
         }

         if (connectionNode != null) {
            // Databases that already got a change listener during this call, so each gets one
            // listener however many entries name it.
            Set createdDbs = new HashSet();
            Iterator iterator = this.connections.iterator();

            // Entries for other connections are skipped. When the iterator runs out the method
            // refreshes and returns, so the refresh at its end runs only when there are no entries
            // or no matching node was found.
            while(true) {
               PopupOwner popupOwner;
               do {
                  if (!iterator.hasNext()) {
                     this.treeViewer.refresh(true);
                     return;
                  }

                  popupOwner = (PopupOwner)iterator.next();
               } while(!popupOwner.getConnectionId().equals(connxnId));

               String dbName = popupOwner.getDatabaseName();
               // An existing database is reused; a missing one is created and attached.
               Database database = connectionNode.findDatabase(dbName);
               if (database == null) {
                  database = new Database(dbName, connectionNode);
                  database.attach();
               }

               if (!createdDbs.contains(database)) {
                  // The listener refreshes the changed node and does not touch the tree once it is
                  // disposed.
                  database.addChangeListener((Consumer<BaseNode>) (entry) -> {
                     if (!WidgetUtils.isDisposed(this.treeViewer.getTree())) {
                        this.treeViewer.refresh(entry, true);
                     }

                  });
                  createdDbs.add(database);
               }

               String collName = popupOwner.getCollectionName();
               // Collections that already exist are left alone and are not added to knownNames.
               // For example, entries shop.orders and shop.users with only orders present add a
               // node and a name just for users.
               if (database.findCollection(collName) == null) {
                  this.knownNames.add(database.getName() + '.' + collName);
                  new CollectionNode(collName, database.getCollectionsFolder());
               }

               // The collections folder of each processed database is expanded.
               this.treeViewer.setExpandedState(database.getCollectionsFolder(), true);
            }
         }
      }

      this.treeViewer.refresh(true);
   }

   public Set getKnownNames() {
      return this.knownNames;
   }

   protected IInputValidator databaseNameValidator(ConnectionNode connectionNode) {
      // Returns null for a valid name and otherwise a single message. A duplicate in the
      // connection is reported before the NameValidation rules, and only the first rule message is
      // shown.
      return (dbName) -> {
         if (connectionNode.findDatabase(dbName) != null) {
            return "Database name already exists";
         } else {
            List errMsgs = NameValidation.validateDatabaseName(dbName);
            return !errMsgs.isEmpty() ? (String)errMsgs.get(0) : null;
         }
      };
   }

   protected IInputValidator collectionNameValidator(Database database) {
      return (collName) -> {
         // Checks run in the order duplicate, name rules, then a connection-level check, and the
         // first one that fails supplies the message.
         if (database != null && database.findCollection(collName) != null) {
            return String.format("Collection name (%s) already exists", collName);
         } else {
            List errMsgs = NameValidation.validateCollectionName(collName);
            if (!errMsgs.isEmpty()) {
               return (String)errMsgs.get(0);
            } else {
               Optional<String> error = NameValidation.checkCollectionName(database.getConnection(), database.getName(), collName);
               // A blank message from the connection-level check counts as valid.
               return (String)error.filter((s) -> {
                  return !StringUtils.isBlank(s);
               }).orElse(null);
            }
         }
      };
   }
}
