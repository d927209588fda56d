/*
 * Shows a dataset root as an expanded tree with three columns: table or query name, an editable
 * alias, and the join condition. setDataset wraps the dataset and the current row mode in a new
 * TreeInput, so setRowMode takes effect only on the next setDataset. setFilter changes that input
 * in place, and every refresh re-expands the tree and repacks the columns. fillMenu builds the
 * context menu from the kind of the single selected node, and its entries call the callbacks
 * installed through the setters; these start as no-ops, so unset actions do nothing.
 */
package t3.eldanex.gui.schemamapping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import t3.eldanex.gui.MenuBuilder;
import t3.eldanex.gui.MenuHelper;
import app.utils.Callbacks;
import app.utils.OperatingSystem;
import t3.utils.datasets.ArrayDatasetDefinition;
import t3.utils.datasets.DatasetDefinition;
import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.DatasetRoot;
import t3.utils.datasets.JoiningColumns;
import t3.utils.datasets.QueryDefinition;
import t3.utils.datasets.TabItem;
import t3.utils.datasets.TableDefinition;
import t3.utils.datasets.display.ShellWindow;
import t3.utils.gui.ColumnEditStrategy;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.WidgetFactory;

class JoinTreeComposite extends EditHandler {
  final TreeViewer treeViewer;
  private DatasetRoot dataset;
  private BiConsumer onEditDatasetProperties = Callbacks.emptyBiConsumer();
  private Consumer<ArrayDatasetDefinition> onEditArrayProperties = Callbacks.emptyConsumer();
  private Consumer onEditRootProperties = Callbacks.emptyConsumer();
  private Runnable onRefresh = Callbacks.emptyRunnable();
  BiConsumer onCellEdit = Callbacks.emptyBiConsumer();
  /**
   * Read only when setDataset builds a new TreeInput; changing it afterwards leaves the current
   * input untouched.
   */
  private ShellWindow rowMode = ShellWindow.DEFAULT;
  
  public JoinTreeComposite(Composite parent, int style)
  {
    super(parent, style);
    TreeColumnLayout layout = new TreeColumnLayout();
    setLayout(layout);
    Tree tree = (Tree) WidgetFactory.TREE.create(this);
    // With the dark theme on Windows, the first EraseItem listener installed by the factory is
    // swapped for TreePaintListener. The tree must already have at least one such listener, or the
    // index lookup throws.
    if (OperatingSystem.isWindows() && ThemeSettings.INSTANCE.isDarkTheme()) {
      tree.removeListener(SWT.EraseItem, tree.getListeners(SWT.EraseItem)[0]);
      tree.addListener(SWT.EraseItem, new TreePaintListener(this));
    }
    treeViewer = new TreeViewer(tree);
    // Hash lookup maps elements to tree items by equals and hashCode, so node classes need
    // consistent implementations of both.
    treeViewer.setUseHashlookup(true);
    
    TreeViewerColumn tvc2 = new TreeViewerColumn(treeViewer, SWT.NONE);
    layout.setColumnData(tvc2.getColumn(), new ColumnWeightData(1));
    
    tvc2.getColumn().setText("Table/Query");
    tvc2.setLabelProvider(new NameLabelProvider(this));

    TreeViewerColumn tvc3 = new TreeViewerColumn(treeViewer, SWT.NONE);
    layout.setColumnData(tvc3.getColumn(), new ColumnWeightData(1));
    tvc3.getColumn().setText("Alias");
    tvc3.setLabelProvider(new AliasLabelProvider(this));
    tvc3.setEditingSupport(new NameEditingSupport(this, treeViewer));

    // Tab moves the cell editor to the neighbouring row in the same column, and editing can start
    // from the keyboard, subject to the given activation strategy.
    TreeViewerEditor.create(treeViewer, new ColumnEditStrategy(treeViewer), ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
    
    TreeViewerColumn tvc4 = new TreeViewerColumn(treeViewer, SWT.NONE);
    layout.setColumnData(tvc4.getColumn(), new ColumnWeightData(1));
    tvc4.getColumn().setText("Joined on");
    tvc4.setLabelProvider(new JoinLabelProvider(this));

    treeViewer.setContentProvider(new TreeContentProvider());

    ColumnViewerToolTipSupport.enableFor(treeViewer);

    final int PADDING = 12;

    // Add padding to the measured width of tree items
    tree.addListener(SWT.MeasureItem, event -> {if (event.type == SWT.MeasureItem) event.width += PADDING;});
    
    Menu menu = new Menu(tree);
    tree.setMenu(menu);
    menu.addMenuListener(new ContextMenuListener(this, menu));
  }

  /**
   * Adds the edit entries that match the single selected node between two separators; with no node
   * or several nodes selected, only the separators are added. Each action captures its dataset,
   * tab or array definition when the menu is filled.
   */
  final void fillMenu(Menu menu)
  {
    MenuBuilder mm = new MenuBuilder();
    mm.addSeparator();
    MappingNode selectedNode = getSelectedNode();
    if (selectedNode instanceof TabItemNode) {
      TabItem tab = ((TabItemNode) selectedNode).item;
      mm.addItem("&Edit dataset properties", () -> onEditDatasetProperties.accept(selectedNode.getDataset(), tab));
    }
    if (selectedNode instanceof MainDatasetNode && selectedNode.parent == null) {
      DatasetDefinition datasetDef = ((MainDatasetNode)selectedNode).getDatasetDef();
      if (datasetDef instanceof TableDefinition || datasetDef instanceof QueryDefinition) {
        mm.addItem("&Edit root dataset properties", () -> onEditRootProperties.accept(selectedNode.getDataset()));
      }
    }
    // For a main dataset nested under an array node, the action edits the parent array's
    // definition rather than the node's own.
    if (selectedNode instanceof MainDatasetNode && selectedNode.parent instanceof ArrayNode) {
      ArrayDatasetDefinition ad = ((ArrayNode)selectedNode.getParent()).arrayDataset;
      mm.addItem("&Edit array dataset properties", () -> onEditArrayProperties.accept(ad));
    }

    mm.addSeparator();
    
    MenuHelper.clear(menu);
    MenuHelper.populate(menu, mm);
  }

  public void setRowMode(ShellWindow rowMode) {
    this.rowMode = rowMode;
  }

  /**
   * Replaces the whole input, so the tree is rebuilt for the new dataset, and expandAll then opens
   * every level.
   */
  public void setDataset(DatasetRoot dataset)
  {
    this.dataset = dataset;
    Object input = new TreeInput(dataset, rowMode);
    treeViewer.setInput(input);
    treeViewer.expandAll();
  }

  /**
   * Ignored until a dataset is set, and skipped when the very same filter object is already set;
   * an equal but different object still triggers a refresh.
   */
  public void setFilter(DatasetInfo filter)
  {
    final TreeInput oldInput = (TreeInput) treeViewer.getInput();
    if (oldInput == null)
      return;
    if (oldInput.filter == filter)
      return;
    oldInput.filter = filter;
    refresh();
  }
  
  /**
   * Refreshing can add collapsed items, hence the second expandAll. Packing afterwards sizes each
   * column to its content plus the measure padding.
   */
  public void refresh() {
    treeViewer.refresh();
    treeViewer.expandAll();
    
    TreeColumn[] columns = treeViewer.getTree().getColumns();
    for (TreeColumn column : columns) {
      column.pack();
    }
  }

  public void setOnEditArrayProperties(Consumer<ArrayDatasetDefinition> onEditArrayProperties)
  {
    this.onEditArrayProperties = onEditArrayProperties;
  }

  public void setOnEditRootProperties(Consumer onEditRootProperties)
  {
    this.onEditRootProperties = onEditRootProperties;
  }

  public void setOnEditDatasetProperties(BiConsumer onEditDatasetProperties)
  {
    this.onEditDatasetProperties = onEditDatasetProperties;
  }
  
  public void setOnRefresh(Runnable onRefresh)
  {
    this.onRefresh = onRefresh;
  }
  
  public void setOnCellEdit(BiConsumer onEdit)
  {
    onCellEdit = onEdit;
  }

  private MappingNode getSelectedNode()
  {
    List<MappingNode> nodes = getSelectedNodes();
    if (nodes.size() != 1) {
      return null;
    }
    return nodes.get(0);
  }
  
  /**
   * Every selected element is cast to MappingNode, so the content provider must supply only such
   * nodes.
   */
  private List<MappingNode> getSelectedNodes()
  {
    List<MappingNode> list = new ArrayList<>();

    IStructuredSelection selection = treeViewer.getStructuredSelection();
    for (Object element : selection.toList()) {
      list.add((MappingNode) element);
    }
    return list;
  }
  
  public Pair getSelectedJoin()
  {
    MappingNode selectedNode = getSelectedNode();
    if (selectedNode instanceof DatasetNode) {
      return new Pair(selectedNode.getDataset(), ((DatasetNode)selectedNode).getDatasetDef());
    }
    return null;
  }

  /**
   * Example: leftDataset orders, rightDataset o and joins (customer_id, id), (region, region) give
   * orders.customer_id = o.id AND orders.region = o.region. An empty list gives the placeholder
   * message instead.
   */
  static String buildJoinCondition(String leftDataset, String rightDataset, List<JoiningColumns> joins)
  {
    if (joins.isEmpty()) {
      return "No join condition specified";
    } else {
      String on = joins.stream().
          map((j) -> String.format("%s.%s = %s.%s", leftDataset, j.getLeftColumn(), rightDataset, j.getRightColumn())).
          collect(Collectors.joining(" AND "));
      return on;
    }
  }
}
