/*
 * Builds and runs the navigator's connection tree. A NodeViewer shows the list of open
 * ConnectionNodes through a NavigatorContentProvider and NodeLabelProvider. Double clicks, key
 * presses and menu openings are passed to a TreeInputListener, which is built with this owner and
 * a key table for F5 and F2. A refresh reads nodes again: it clears the connection's caches for a
 * database or collection, resets the loadable folder that holds the node, then refreshes that part
 * of the viewer. Work that finishes off the UI thread reports back through runInUi, which drops
 * the update once the tree is disposed.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.task.ui.TaskKind;
import eldanex.mongodb.app.ConnectionStore;
import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPage;
import t3.eldanex.gui.index.IndexManagerView;
import t3.utils.actions.ContextMenuBuilder;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionRefresher;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.tree.folders.LoadableNode;

/**
 * The connection tree in the main window's navigator: open connections with their databases,
 * collections, views, indexes and statistics, with a context menu for the edits the tree offers.
 */
public class TreeOwner {

	/**
	 * tree is the viewer's own widget, taken once in the constructor; both are package-visible so
	 * helpers in this package can reach them.
	 */
	final NodeViewer viewer;
	final Tree tree;
	final NodeLabels labels = new NodeLabels();
	private final ConnectionStore store;
	private final NavigatorContentProvider provider;
	private final TreeInputListener input;
	private final NodeEditFilter editFilter = new NodeEditFilter(this);
	/**
	 * The viewer's input: setInput receives this very list, so changing it and calling
	 * viewer.refresh() is how connections appear and disappear, and getConnectionNodes returns it
	 * without a copy.
	 */
	private final List<ConnectionNode> roots = new ArrayList<>();
	/**
	 * May be null; selectNode then only expands or collapses, whatever the node's type.
	 */
	private Consumer<BaseNode> openHandler;
	/**
	 * Set while a key event is being passed on, so a key event that arrives during
	 * input.keyPressed is dropped instead of handled twice; the finally block clears it even if
	 * handling throws.
	 */
	private boolean forwardingKey;

	public TreeOwner(Composite parent, ConnectionStore store) {
		this.store = store;
		viewer = new NodeViewer(parent);
		tree = viewer.getTree();
		// The flags are OR-ed bits, so the provider shows items, collections and views together.
		provider = new NavigatorContentProvider(viewer, NavigatorContentProvider.SHOW_ITEMS
				| NavigatorContentProvider.SHOW_COLLECTIONS | NavigatorContentProvider.SHOW_VIEWS);
		viewer.setContentProvider(provider);
		viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new DelegatingLabelProvider(new NodeLabelProvider(this))));
		viewer.setInput(roots);
		// Nodes dragged out of the tree (onto an import's source or target) travel as the selection.
		viewer.addDragSupport(DND.DROP_COPY, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				// The selection is taken when the drag starts, so the transfer carries the nodes
				// selected at that moment; only copy drops are offered.
				LocalSelectionTransfer.getTransfer().setSelection(viewer.getSelection());
			}
		});

		// F5 refreshes the selection, or every connection when nothing is selected; F2 passes each
		// selected node to editFilter.canEdit.
		ContextMenuBuilder keys = new ContextMenuBuilder();
		keys.forKey(SWT.F5).handle(this::refresh);
		keys.forKey(SWT.F2).handle(() -> selected().forEach(editFilter::canEdit));
		// Built after the key table is complete, because the listener receives the table at
		// construction.
		input = new TreeInputListener(this, keys);

		Menu menu = new Menu(tree);
		tree.setMenu(menu);
		// The items are disposed and rebuilt each time the menu opens, so its entries follow the
		// current selection; without the dispose loop, entries from earlier openings would pile
		// up.
		menu.addListener(SWT.Show, e -> {
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			input.fillMenu(menu);
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				input.onDoubleClick(e);
			}
		});
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (!forwardingKey) {
					forwardingKey = true;
					try {
						input.keyPressed(e);
					} finally {
						forwardingKey = false;
					}
				}
			}
		});
		tree.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(MouseEvent e) {
				// getItem returns null when the pointer is over no row; showTooltip then only
				// clears the tip.
				showTooltip(tree.getItem(new Point(e.x, e.y)));
			}
		});
		viewer.addTreeListener(new ITreeViewerListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				// Only a collection that has a statistics node starts a fetch. The callback may
				// run on another thread, so the row update goes through runInUi, and its label
				// turns from "Statistics (...)" into the counts.
				if (event.getElement() instanceof CollectionNode c && c.getStatsNode().isPresent()) {
					StatsNode stats = (StatsNode) c.getStatsNode().get();
					stats.fetch(() -> runInUi(() -> viewer.update(stats, null)));
				}
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				// nothing is unloaded on collapse
			}
		});
	}

	/**
	 * Clears the previous tip first, so moving to another row never shows stale text. The answer
	 * can arrive later, so it is dropped if the row was disposed in between or if it is null.
	 */
	private void showTooltip(TreeItem item) {
		tree.setToolTipText(null);
		if (item != null && item.getData() instanceof BaseNode node && node.hasTooltip()) {
			node.fetchTooltip(s -> runInUi(() -> {
				if (!item.isDisposed() && s != null) {
					tree.setToolTipText(s.getString());
				}
			}), false);
		}
	}

	/**
	 * Checks disposal both before posting and when the task runs, because the tree can be disposed
	 * while the task waits in the display queue; either way the task is silently skipped.
	 */
	private void runInUi(Runnable r) {
		if (!tree.isDisposed()) {
			tree.getDisplay().asyncExec(() -> {
				if (!tree.isDisposed()) {
					r.run();
				}
			});
		}
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public NavigatorContentProvider getContentProvider() {
		return provider;
	}

	/** The open connections' nodes, in the order they were opened. */
	public List<ConnectionNode> getConnectionNodes() {
		return roots;
	}

	/** Runs the handler when a collection, view or other leaf is opened by double click. */
	public void setOpenHandler(Consumer<BaseNode> handler) {
		this.openHandler = handler;
	}

	/** Adds an open connection to the tree, expanded and selected. */
	public void addConnection(Connection connection) {
		// The refresh must come first, so the new node has a tree item before it is expanded and
		// selected; passing true to setSelection scrolls it into view.
		ConnectionNode node = ConnectionNode.create(connection);
		roots.add(node);
		viewer.refresh();
		viewer.setExpandedState(node, true);
		viewer.setSelection(new StructuredSelection(node), true);
	}

	public void removeConnection(Connection connection) {
		// Matches by identity, so only nodes of this very Connection object go, however many there
		// are.
		roots.removeIf(n -> n.getConnection() == connection);
		viewer.refresh();
	}

	public void select(Connection connection) {
		// Null when the connection is not in the tree; the selection is then left as it is.
		ConnectionNode node = provider.findDatabaseNode(connection);
		if (node != null) {
			viewer.setSelection(new StructuredSelection(node), true);
		}
	}

	public void update(BaseNode node) {
		viewer.update(node, null);
	}

	/** Shows an index's new state at once and reads the collection's indexes again afterwards. */
	public void indexChanged(IndexNode index) {
		viewer.update(index, null);
		viewer.setSelection(new StructuredSelection(index));
		new ReloadingIndexesNode(this).schedule(tree.getDisplay());
	}

	/**
	 * Each selected element is cast to BaseNode, so the content provider must hand out only
	 * BaseNode elements or this throws ClassCastException.
	 */
	List<BaseNode> selected() {
		List<BaseNode> nodes = new ArrayList<>();
		for (Object o : viewer.getSelection().toList()) {
			nodes.add((BaseNode) o);
		}
		return nodes;
	}

	/** Reads the selected nodes (all connections when none is selected) again from the server. */
	public void refresh() {
		refresh(0);
	}

	/** Like {@link #refresh()}, after the given delay in milliseconds. */
	public void refresh(int delayMs) {
		// The nodes are captured now, not when the timer fires, so a selection change during the
		// delay does not matter. An empty selection is filled with a copy of the roots. Even a
		// delay of 0 defers the reload to the display's timer rather than running it in this call.
		List<BaseNode> nodes = selected();
		if (nodes.isEmpty()) {
			nodes.addAll(roots);
		}
		tree.getDisplay().timerExec(delayMs, () -> nodes.forEach(this::reload));
	}

	/**
	 * Skipped once the tree is disposed, because timer tasks can still fire afterwards.
	 */
	private void reload(BaseNode selected) {
		if (tree.isDisposed()) {
			return;
		}
		// An index is reloaded through its parent. The branches are tested in order and the first
		// match wins; for example, a selected "Collections" folder of database "shop" reaches the
		// LoadableNode branch, invalidates "shop", resets the folder and refreshes it.
		BaseNode node = selected instanceof IndexNode ? selected.getParent() : selected;
		if (node instanceof ConnectionNode cn) {
			// The refresher reports back with the connection's new state; the tree is checked
			// again because the answer can come after disposal.
			new ConnectionRefresher(cn, (source, c) -> {
				if (!tree.isDisposed()) {
					cn.refreshChildren(c);
					viewer.refresh(cn, true);
				}
			}).refresh(cn.getConnection(), tree.getDisplay());
		} else if (node instanceof Database db) {
			db.reset();
			viewer.refresh(db, true);
		} else if (node instanceof ColoredNode cn && cn.getDatabase() != null) {
			Database db = cn.getDatabase();
			// Drops the connection's cached data for the database. For a collection, its
			// statistics are also dropped, so its StatsNode reads them again.
			node.getConnection().invalidate(db.getName());
			if (node instanceof CollectionNode c) {
				node.getConnection().getStatsCache().invalidate(db.getName(), c.getName());
			}
			// A node inside a loadable folder reloads the whole folder, so added or removed
			// siblings show too; any other node is refreshed alone.
			if (node.getParent() instanceof LoadableNode folder) {
				folder.reset();
				viewer.refresh(folder, true);
			} else {
				viewer.refresh(node, true);
			}
		} else if (node instanceof LoadableNode folder) {
			folder.getConnection().invalidate(folder.getOwnerName());
			folder.reset();
			viewer.refresh(folder, true);
		} else {
			viewer.refresh(node, true);
		}
	}

	/** Reloads a database of a connection, e.g. after one of its collections changed. */
	public void refreshDatabase(Connection connection, String databaseName) {
		// Null when the database is not shown; nothing happens then.
		Database db = provider.findNode(connection, databaseName);
		if (db != null) {
			db.reset();
			viewer.refresh(db, true);
		}
	}

	/** Shows a renamed collection or view under its new name and selects it after the reload. */
	public void renamed(Connection connection, Database database, NamedNode node, String newName) {
		// Records the database and new name, so the provider can select the node once it
		// reappears; the update redraws the old row's label at once.
		provider.setPendingSelection(database.getName(), newName);
		viewer.update(node, null);
	}

	/**
	 * Opens the selected node: runs the open handler for a collection, view or other leaf, else
	 * expands or collapses it.
	 */
	void selectNode(Object node) {
		// With a handler set, collections and views always open, even when they have children. Any
		// other node toggles when it has children, and a leaf opens.
		if ((node instanceof CollectionNode || node instanceof ViewNode) && openHandler != null) {
			openHandler.accept((BaseNode) node);
		} else if (provider.hasChildren(node)) {
			viewer.setExpandedState(node, !viewer.getExpandedState(node));
		} else if (openHandler != null) {
			openHandler.accept((BaseNode) node);
		}
	}

	/** Someone tried to edit a node's name in place; the alias is edited instead. */
	void onEditAttempt() {
		List<BaseNode> nodes = selected();
		// Only a single selection is edited; the second argument says whether the dialog starts
		// with the current alias.
		if (nodes.size() == 1) {
			editSelectedAlias(nodes.get(0).getAlias() != null);
		}
	}

	/** Asks for the alias of the selected node; an empty alias clears it. */
	public void editSelectedAlias(boolean hasAlias) {
		List<BaseNode> nodes = selected();
		if (nodes.size() != 1) {
			return;
		}
		BaseNode node = nodes.get(0);
		InputDialog dialog = new InputDialog(tree.getShell(), "Edit Alias",
				"Alias shown before '" + node.getName() + "':", hasAlias ? node.getAlias() : "", null);
		if (dialog.open() == IDialogConstants.OK_ID) {
			// An empty entry clears the alias, but text made only of spaces is stored as it is.
			// Cancel changes nothing and skips the row update.
			if (dialog.getValue().isEmpty()) {
				node.clearAlias();
			} else {
				node.setAlias(dialog.getValue());
			}
			viewer.update(node, null);
		}
	}

	/** The context menu for the selection. */
	void fillMenu(Menu menu) {
		List<BaseNode> nodes = selected();
		add(menu, "Refresh\tF5", this::refresh);
		// Offered only for exactly two collections, the first selected being the source and the
		// second the target.
		if (nodes.size() == 2 && nodes.get(0) instanceof CollectionNode s && nodes.get(1) instanceof CollectionNode t) {
			add(menu, "Compare and Sync", () -> app.torbetra.QueryType.open(AppWindow.getInstance(), s.getConnection(),
					s.getDatabase().getName(), s.getName(), t.getConnection(), t.getDatabase().getName(), t.getName()));
		}
		// All later entries need exactly one node; Refresh is the only entry shown for no
		// selection or for three or more nodes.
		if (nodes.size() != 1) {
			return;
		}
		BaseNode node = nodes.get(0);
		MenuItem alias = new MenuItem(menu, SWT.PUSH);
		alias.setText("Edit Alias...\tF2");
		// Unlike the other entries, this one gets its listener from the controller rather than
		// from add.
		alias.addSelectionListener(AppWindow.getInstance().getController().nodeEditListener(node));
		if (node instanceof CollectionNode || node instanceof Database) {
			add(menu, "Export...", () -> AppWindow.getInstance().getController().exportNodes(nodes));
		}
		if (node instanceof CollectionNode || node instanceof Database || node instanceof ConnectionNode) {
			add(menu, "Import from JSON...", () -> AppWindow.getInstance().getController().importInto(TaskKind.JSON_IMPORT, node));
			add(menu, "Import from Another Collection...",
					() -> AppWindow.getInstance().getController().importInto(TaskKind.COLLECTION_IMPORT, node));
			add(menu, "Import from SQL...", () -> AppWindow.getInstance().getController().importInto(TaskKind.SQL_IMPORT, node));
		}
		// Exactly one of these type-specific branches applies, the first match in this order.
		if (node instanceof ConnectionNode cn) {
			add(menu, "Disconnect", () -> store.disconnect(cn.getConnection()));
		} else if (node instanceof ViewNode view) {
			add(menu, "Rename View...", () -> store.renameView(view));
		} else if (node instanceof CollectionNode c) {
			add(menu, "Open Aggregation Editor", () -> t3.eldanex.gui.aggregation.AggregationStageEditor.open(
					AppWindow.getInstance().getActiveTabManager(), c.getConnection(), c.getDatabase().getName(), c.getName()));
			add(menu, "Rename Collection...", () -> store.renameCollection(c));
			add(menu, "Copy Collection...", () -> app.utils.export.CopyCollectionCommand.copy(tree.getShell(), store,
					AppWindow.getInstance().getOperations(), c.getConnection(), c.getOwnerName(), c.getName()));
			add(menu, "Duplicate Collection...", () -> app.utils.export.CopyCollectionCommand.duplicate(tree.getShell(),
					AppWindow.getInstance().getOperations(), c.getConnection(), c.getOwnerName(), c.getName()));
			add(menu, "Export to SQL...", () -> new t3.eldanex.gui.mapping.ExportContext(tree.getShell(),
					c.getConnection().getDatabase(c.getOwnerName()).getCollection(c.getName())).open());
			add(menu, "Manage Indexes...", () -> IndexManagerView.open(tree.getShell(), c.getConnection(),
					c.getDatabase().getName(), c.getName()));
			add(menu, "Data Masking...", () -> MaskingPage.open(AppWindow.getInstance(), c.getConnection(),
					c.getDatabase().getName(), c.getName()));
			add(menu, "Collection History", () -> app.jalnenia.CollectionHistoryTab.open(AppWindow.getInstance(), c.getConnection(),
					c.getDatabase().getName(), c.getName()));
		} else if (node instanceof Database db) {
			add(menu, "Restore Dump...", () -> AppWindow.getInstance().getController().restoreDump(db));
		} else if (node instanceof IndexNode index && !index.isDefaultIndex() && !index.getMarked()) {
			add(menu, index.isHidden() ? "Unhide Index" : "Hide Index", () -> store.setIndexHidden(index, !index.isHidden()));
		}
	}

	/**
	 * Creates a push item that runs the action on selection; the event itself is ignored.
	 */
	private static void add(Menu menu, String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> action.run());
	}

	/** Texts and images of the tree's nodes. */
	static final class NodeLabels {

		String getText(BaseNode node) {
			return node.getDisplayName();
		}

		/**
		 * Connections get the server icon and databases the database icon; every other node gets
		 * no image.
		 */
		Image getImage(BaseNode node) {
			if (node instanceof ConnectionNode) {
				return IconLoader.getImage(IconName.Server);
			}
			return node instanceof Database ? IconLoader.getImage(IconName.Database) : null;
		}
	}

	/** A tree viewer whose selection is always a structured one. */
	static final class NodeViewer extends TreeViewer {

		NodeViewer(Composite parent) {
			// MULTI allows several selected nodes, which refresh, export and Compare and Sync
			// depend on.
			super(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		}

		@Override
		public IStructuredSelection getSelection() {
			// The narrower return type lets callers use toList on the selection directly.
			return (IStructuredSelection) super.getSelection();
		}
	}
}
