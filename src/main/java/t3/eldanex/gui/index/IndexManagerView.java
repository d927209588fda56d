/*
 * Opens a window with a toolbar, a two-level tree of groups and indexes, and a progress panel, and
 * fills them from the server in reload. The toolbar and double-click actions read the selected
 * tree row, ask for confirmation or open IndexOptionsEditor, and hand changes to build. build runs
 * an IndexBuildTask through TaskRunner and reloads when it ends. The building flag turns edit,
 * drop and rebuild off while a build runs, and a failed build's definition is saved through
 * MongoAppController and listed in its own group until it is discarded or retried successfully.
 */
package t3.eldanex.gui.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import app.utils.Messages;
import t3.eldanex.gui.fieldtree.nodes.TransformationNode;
import t3.eldanex.gui.geoindex.IndexOptionsEditor;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.gui.index.model.IndexGroup;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.utils.concurrent.tasks.TaskRunner;
import t3.utils.concurrent.tasks.UiTask;
import t3.utils.connman.Connection;
import t3.utils.connman.version.Version;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/**
 * The index manager of a collection, in a window of its own: its indexes with type, host, size
 * and use, and the index configurations whose build failed (kept in the app data folder). Indexes
 * are added, edited (dropped and built again), dropped and rebuilt; builds run in the background
 * and the status bar follows them.
 */
public class IndexManagerView {

	final Connection connection;
	final String databaseName;
	final String collectionName;
	IndexProgressPanel progressPanel;
	TreeViewer treeViewer;

	private final Shell shell;
	/**
	 * Both groups live as long as the view; reload empties and refills their lists, so the tree
	 * keeps the same group objects.
	 */
	private final IndexGroup serverGroup = new IndexGroup("Indexes");
	private final IndexGroup failedGroup = new IndexGroup("Failed index configurations");
	private ToolItem editItem;
	private ToolItem dropItem;
	private ToolItem rebuildItem;
	/** True while an index build runs. */
	boolean building;

	private IndexManagerView(Shell parent, Connection connection, String databaseName, String collectionName) {
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		shell = new Shell(parent, SWT.SHELL_TRIM);
		shell.setText("Index Manager - " + databaseName + "." + collectionName);
		shell.setLayout(new GridLayout(1, false));
		shell.setSize(760, 420);

		ToolBar bar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
		tool(bar, "Add Index...", IconName.Add, this::addIndex);
		editItem = tool(bar, "Edit Index...", IconName.CogWheel, this::editIndex);
		dropItem = tool(bar, "Drop Index", IconName.Delete, this::dropIndex);
		rebuildItem = tool(bar, "Rebuild Index", IconName.Run, this::rebuildIndex);
		tool(bar, "Refresh", IconName.Refresh, this::reload);

		Tree tree = new Tree(shell, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tree.setHeaderVisible(true);
		treeViewer = new TreeViewer(tree);
		TreeColumn nameColumn = column(tree, "Name");
		TreeColumn typeColumn = column(tree, "Type");
		TreeColumn ownerColumn = column(tree, "Host");
		TreeColumn countColumn = column(tree, "Size");
		TreeColumn createdColumn = column(tree, "Usage");
		treeViewer.setContentProvider(new GroupContentProvider());
		treeViewer.setLabelProvider(new IndexLabels());
		// The comparator gets the view and all five columns; a column click only changes the
		// tree's sort column and direction and then refreshes.
		treeViewer.setComparator(new IndexSortComparator(this, nameColumn, typeColumn, ownerColumn, countColumn, createdColumn));
		tree.addSelectionListener(new SelectionHandler(this));
		treeViewer.addTreeListener(new TreeExpansionHandler(this));
		// A double-click goes through editIndex, which checks the edit button's state, so it does
		// nothing during a build or on _id_.
		treeViewer.addDoubleClickListener(e -> editIndex());

		// Created last, the progress panel sits below the tree in the one-column layout.
		progressPanel = new IndexProgressPanel(shell);
	}

	/** Opens the index manager of the collection and lists its indexes. */
	public static IndexManagerView open(Shell parent, Connection connection, String databaseName, String collectionName) {
		IndexManagerView view = new IndexManagerView(parent, connection, databaseName, collectionName);
		// Loads before the shell opens, so the window first appears already filled.
		view.reload();
		view.shell.open();
		return view;
	}

	public Shell getShell() {
		return shell;
	}

	private ToolItem tool(ToolBar bar, String text, IconName icon, Runnable action) {
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setText(text);
		item.setImage(IconLoader.getImage(icon));
		item.addListener(SWT.Selection, e -> action.run());
		return item;
	}

	/** A column that sorts the tree by itself when clicked, the other way round when clicked again. */
	private TreeColumn column(Tree tree, String text) {
		TreeColumn column = new TreeColumn(tree, SWT.LEFT);
		column.setText(text);
		column.addListener(SWT.Selection, e -> {
			boolean same = tree.getSortColumn() == column;
			tree.setSortColumn(column);
			// The first click on a column sorts up, a second click on the same column sorts down
			// and a third sorts up again; a click on a different column always starts up.
			tree.setSortDirection(same && tree.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP);
			treeViewer.refresh();
		});
		return column;
	}

	MongoCollection<Document> collection() {
		// Looks the collection up again on each call, so every action works on the current
		// connection.
		return connection.getDatabase(databaseName).getCollection(collectionName);
	}

	/** Reads the indexes, their use and sizes, and the failed configuration saved for the collection. */
	public void reload() {
		// Clearing first keeps repeated reloads from doubling the rows.
		serverGroup.getIndexes().clear();
		failedGroup.getIndexes().clear();
		MongoCollection<Document> collection = collection();
		Map<String, Document> stats = new HashMap<>();
		Document sizes = new Document();
		// Statistics are optional: if $indexStats or collStats fails, whatever was read before the
		// failure is kept, and indexes still list with an empty host, size 0 or empty usage.
		try {
			for (Document stat : collection.aggregate(List.of(new Document("$indexStats", new Document())))) {
				stats.put(stat.getString("name"), stat);
			}
			Object indexSizes = connection.getDatabase(databaseName).runCommand(new Document("collStats", collectionName))
					.get("indexSizes");
			// indexSizes maps each index name to its size; anything else leaves the sizes empty.
			if (indexSizes instanceof Document) {
				sizes = (Document) indexSizes;
			}
		} catch (RuntimeException e) {
			Logger.info("Index statistics are not available: {}", e.getMessage());
		}
		long total = 0;
		for (Document spec : collection.listIndexes()) {
			String name = spec.getString("name");
			Document stat = stats.get(name);
			// A missing or non-numeric size counts as 0, so sizes {_id_: 4096, a_1: 8192} give a
			// total of 12288.
			Number size = sizes.get(name) instanceof Number ? (Number) sizes.get(name) : 0;
			total += size.longValue();
			serverGroup.getIndexes().add(new IndexInfo(spec, stat == null ? "" : stat.getString("host"), size, usage(stat)));
		}
		// load returns a single saved configuration or null, so the failed group holds at most one
		// entry.
		IndexInfo failed = MongoAppController.getInstance().load(connection, databaseName, collectionName);
		if (failed != null) {
			failedGroup.getIndexes().add(failed);
		}
		List<IndexGroup> groups = new ArrayList<>(List.of(serverGroup));
		// The failed group is listed only when a configuration is saved.
		if (failed != null) {
			groups.add(failedGroup);
		}
		treeViewer.setInput(groups);
		// setInput rebuilds the tree, so it has to be expanded again.
		treeViewer.expandAll();
		progressPanel.setIndexCount(serverGroup.getIndexes().size(), total);
		updateColumns();
		updateActions();
	}

	/** "N since DATE": the operations that used the index since the date. */
	private static String usage(Document stat) {
		// Without stats, or without an accesses document, the usage cell is empty; a Date since is
		// shown as an Instant, and any other value is appended as is.
		Object accesses = stat == null ? null : stat.get("accesses");
		if (!(accesses instanceof Document)) {
			return "";
		}
		Document a = (Document) accesses;
		Object since = a.get("since");
		return a.get("ops") + " since " + (since instanceof java.util.Date ? ((java.util.Date) since).toInstant() : since);
	}

	IndexInfo getSelectedIndex() {
		Object element = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
		// Group rows and an empty selection both give null, which the callers check.
		return element instanceof IndexInfo ? (IndexInfo) element : null;
	}

	private boolean isFailedConfiguration(IndexInfo index) {
		return failedGroup.getIndexes().contains(index);
	}

	void handleSelection() {
		updateActions();
	}

	void updateColumns() {
		for (TreeColumn column : treeViewer.getTree().getColumns()) {
			column.pack();
			column.setWidth(Math.max(column.getWidth(), 90));
		}
	}

	void updateActions() {
		IndexInfo index = getSelectedIndex();
		// A failed configuration is not on the server, so it can be edited or discarded but not
		// rebuilt; _id_ allows none of the three, and nothing is allowed during a build.
		boolean onServer = index != null && !isFailedConfiguration(index);
		boolean idIndex = onServer && "_id_".equals(index.getName());
		editItem.setEnabled(!building && index != null && !idIndex);
		dropItem.setEnabled(!building && index != null && !idIndex);
		rebuildItem.setEnabled(!building && onServer && !idIndex);
	}

	private IndexDefinition edit(IndexDefinition definition) {
		// At most 100 documents feed the field tree the editor offers, so a large collection is
		// not read in full.
		List<Document> samples = collection().find().limit(100).into(new ArrayList<>());
		TransformationNode schema = TransformationNode.fromSamples(connection.getId().toString(), databaseName, collectionName, samples);
		// The editor changes the given definition in place and is never read-only here, so on OK
		// the same object comes back.
		IndexOptionsEditor editor = new IndexOptionsEditor(shell, definition, Version.parse(connection.getServerVersion()), schema, false);
		return editor.open() == Window.OK ? definition : null;
	}

	void addIndex() {
		IndexDefinition definition = edit(new IndexDefinition());
		if (definition != null) {
			build(definition, null, false);
		}
	}

	void editIndex() {
		IndexInfo index = getSelectedIndex();
		// The button check also stops double-clicks that the toolbar state would refuse.
		if (index == null || !editItem.getEnabled()) {
			return;
		}
		boolean failed = isFailedConfiguration(index);
		IndexDefinition definition = edit(IndexDefinition.fromSpec(index.getSpec()));
		if (definition != null) {
			// A failed configuration is not on the server, so nothing is dropped first (null
			// name), and the build counts as a retry that clears the saved entry on success.
			build(definition, failed ? null : index.getName(), failed);
		}
	}

	void rebuildIndex() {
		IndexInfo index = getSelectedIndex();
		if (index != null && MessageBoxes.confirm(shell, "Rebuild Index",
				"Drop the index '" + index.getName() + "' and build it again?")) {
			build(IndexDefinition.fromSpec(index.getSpec()), index.getName(), false);
		}
	}

	void dropIndex() {
		IndexInfo index = getSelectedIndex();
		if (index == null) {
			return;
		}
		// A failed configuration exists only in the saved store, so dropping it deletes that entry
		// and makes no server call.
		if (isFailedConfiguration(index)) {
			if (MessageBoxes.confirm(shell, "Discard Configuration", "Discard the failed index configuration?")) {
				MongoAppController.getInstance().delete(connection, databaseName, collectionName);
				reload();
			}
			return;
		}
		if (!MessageBoxes.confirm(shell, "Drop Index", "Drop the index '" + index.getName() + "'?")) {
			return;
		}
		// Drop errors go to the status bar instead of escaping; a successful drop reloads before
		// the message so the list is already current.
		try {
			collection().dropIndex(index.getName());
			reload();
			progressPanel.showTask("Index '" + index.getName() + "' dropped", IndexBuildStatus.SUCCESS);
		} catch (RuntimeException e) {
			progressPanel.showTask("Dropping the index failed: " + e.getMessage(), IndexBuildStatus.FAILED);
		}
	}

	/**
	 * Builds the index in the background, dropping the existing one of that name first when given.
	 * A failed build's configuration is saved, to be edited and built again; a successful retry of
	 * it removes the saved one.
	 */
	void build(IndexDefinition definition, String existingName, boolean retry) {
		// Naming an unnamed definition here means the task, the saved configuration and the
		// success message all use the same name.
		if (definition.getName() == null) {
			definition.setName(defaultName(definition.getKeys()));
		}
		// building is set before the task starts and cleared in the callback, so the actions stay
		// off for the whole build.
		building = true;
		updateActions();
		IndexBuildTask task = new IndexBuildTask(this, existingName != null, existingName, definition.getName(),
				definition.getKeys(), definition.toIndexOptions());
		TaskRunner.execute(task, null, new UiTask() {
			@Override
			public void run() {
				// Cleared before the disposed check, so the flag is reset even when the window has
				// closed meanwhile.
				building = false;
				if (shell.isDisposed()) {
					return;
				}
				MongoAppController store = MongoAppController.getInstance();
				if (hasFailed()) {
					// The saved entry keeps the definition's spec with an empty host, size 0 and
					// usage "not built".
					store.save(new IndexInfo(definition.toSpec(), "", 0, "not built"), connection, databaseName, collectionName);
				} else if (retry) {
					store.delete(connection, databaseName, collectionName);
				}
				// Reloads after saving or deleting, so the failed group matches the store.
				reload();
				if (hasFailed()) {
					progressPanel.showTask("The index build failed: " + dialogTitle, IndexBuildStatus.FAILED);
				} else {
					progressPanel.showTask("Index '" + definition.getName() + "' built", IndexBuildStatus.SUCCESS);
				}
			}
		});
	}

	/** The name the server gives an index of these keys: field_direction pairs joined by "_". */
	static String defaultName(Document keys) {
		// Keys {"a": 1, "b": -1} give "a_1_b_-1", and {"title": "text"} gives "title_text"; empty
		// keys give an empty string.
		return keys.entrySet().stream().map(e -> e.getKey() + "_" + e.getValue()).collect(Collectors.joining("_"));
	}

	/** Groups at the top, their indexes below. */
	private static final class GroupContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object input) {
			// The input is the group list that reload sets.
			return ((List<?>) input).toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			return parent instanceof IndexGroup ? ((IndexGroup) parent).getIndexes().toArray() : new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// An empty group shows no expand arrow.
			return element instanceof IndexGroup && !((IndexGroup) element).getIndexes().isEmpty();
		}
	}

	private static final class IndexLabels extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int column) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int column) {
			if (element instanceof IndexGroup) {
				// A group row shows only the group's text and its count in brackets in the first
				// column, and nothing in the others.
				return column == 0 ? element + " (" + ((IndexGroup) element).getIndexes().size() + ")" : "";
			}
			// Every non-group element is an IndexInfo, since only groups have children in the
			// content provider.
			IndexInfo index = (IndexInfo) element;
			switch (column) {
				case 0:
					return index.getName();
				case 1:
					return index.getType();
				case 2:
					return index.getOwner();
				case 3:
					// Column 3 shows the index size formatted by Messages.formatSize, and column 4
					// shows the usage text.
					return Messages.formatSize(index.getCount());
				default:
					return index.getCreated();
			}
		}
	}
}
