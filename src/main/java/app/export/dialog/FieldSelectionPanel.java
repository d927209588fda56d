/*
 * Builds the field-picking part of the export dialog: a title, a toolbar row with move, tick-all
 * and sort controls, a filter box, and a checkbox table of ExportField rows made from the given
 * names. The list sortedFields is both the table input and the working order, so sorting and
 * moving reorder it in place and then refresh the viewer. Tick state lives on each ExportField
 * through setEnabled. After every tick, move or sort, updateTicked rebuilds tickedFields from
 * sortedFields, so the result keeps the displayed order.
 */
package app.export.dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.OperatingSystem;
import app.utils.CheckTableViewer;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.docsview.FocusStrategy;
import t3.utils.docsview.tableview.SortOrder;
import t3.utils.gui.FilterListener;
import t3.utils.gui.ColumnEditStrategy;
import t3.utils.gui.NameTextField;
import t3.utils.gui.MenuEntry;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.actions.ContextMenuBuilder;
import t3.utils.actions.ContextMenuInstaller;
import t3.utils.actions.MenuItemIds;

/**
 * Handles the selection of fields to export and the content filter.
 */
public class FieldSelectionPanel {

  /**
   * Names in the order given to the constructor. The natural sort ranks each field by its first
   * position here, so duplicate names share a rank and keep their relative order under the stable
   * List.sort.
   */
  private List fieldNames;
  /**
   * ExportField rows built from fieldNames. This same list is the viewer input, so reordering it
   * in place and then refreshing is how the table order changes.
   */
  protected List sortedFields;
  /**
   * Final result: what has been selected.
   */
  protected List tickedFields = new ArrayList<>();

  /**
   * Enabled by updateButtons from the position of the selection, and set directly by moveUp and
   * moveDown after a move.
   */
  protected ToolItem moveUpItem;
  protected ToolItem moveDownItem;
  protected ToolItem selectAllItem;
  protected ToolItem deselectAllItem;

  /**
   * Holds one entry per SortOrder constant, added under its name, so sortBy can find the index by
   * name.
   */
  Combo sortCombo;

  // search box
  NameTextField filterText;

  // table viewer
  private CheckTableViewer fieldViewer;

  protected final IContentProvider contentProvider = new FieldFilterContentProvider(this);

  private Comparator ascendingComparator = (Comparator<ExportField>) (o1, o2) -> o1.getFieldName().compareTo(o2.getFieldName());
  private Comparator descendingComparator = (Comparator<ExportField>) (o1, o2) -> o1.getFieldName().compareTo(o2.getFieldName()) * -1;
  /**
   * Reads fieldNames at sort time. A name missing from that list gets index -1 and sorts first.
   */
  private Comparator naturalComparator = Comparator.comparingInt((ExportField o) -> fieldNames.indexOf(o.fieldName));

  public FieldSelectionPanel(Composite parent, List fieldNames) {
    // Must come before createContents, because createTableViewer passes fieldNames to setFields
    // and then applies the natural sort.
    this.fieldNames = fieldNames;
    createContents(parent);
  }

  public void createContents(Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayout(GridLayoutBuilder.create().build());
    panel.setLayoutData(GridDataBuilder.createDefault().grab(true, true).build());
    createTitle(panel);
    // The sort bar is built before the table, so sortCombo and the toolbar items already exist
    // when createTableViewer calls updateButtons and sortBy.
    createSortBar(panel);

    // search box
    Composite filterPanel = new Composite(panel, SWT.NONE);
    filterPanel.setLayout(GridLayoutBuilder.create().build());
    filterPanel.setLayoutData(GridDataBuilder.createDefault().grab(true, true).build());
    filterText = new NameTextField(filterPanel, "Click here to filter fields", SWT.SEARCH);
    filterText.setToolTipText("Filter fields by name.");
    filterText.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());

    // table viewer
    fieldViewer = createTableViewer(filterPanel);
    fieldViewer.getTable().setMenu(createContextMenu(filterPanel));
    fieldViewer.getTable().setFocus();
    bindKeys(fieldViewer);

    // Every change to the filter text refreshes the viewer, so the rows are read again from the
    // content provider.
    filterText.addFilterListener((FilterListener)fieldViewer::refresh);

    ContextMenuBuilder filterTextContextMenu = new ContextMenuBuilder();
    // Inside the filter box, the find action moves focus back to the table and Escape clears the
    // filter.
    filterTextContextMenu.forAction(MenuItemIds.FIND_REPLACE_OPEN_FIND).handle(() -> fieldViewer.getTable().setFocus());
    filterTextContextMenu.forKey(SWT.ESC).handle(this::clearFilter);
    ContextMenuInstaller.install(filterText, filterTextContextMenu);
  }

  public void createTitle(Composite panel) {
    Label fieldLabel = new Label(panel, SWT.NONE);
    fieldLabel.setText("Select fields");
    fieldLabel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.LEFT, SWT.CENTER).build());
    fieldLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
  }

  public void createSortBar(Composite panel) {
    // Three-column row holding the toolbar, the right-aligned "Sort by" label and the combo.
    Composite tickSlotPanel = createToolbarRow(panel);
    ToolBar fieldToolbar = (ToolBar) WidgetFactory.TOOL_BAR.create(tickSlotPanel);
    fieldToolbar.setLayoutData(GridDataBuilder.createDefault().build());

    moveUpItem = new ToolItem(fieldToolbar, SWT.PUSH);
    moveUpItem.addSelectionListener(new MoveUpListener(this));
    moveUpItem.setImage(IconLoader.get(IconName.MoveUp));
    moveDownItem = new ToolItem(fieldToolbar, SWT.PUSH);
    moveDownItem.addSelectionListener(new FieldsActionListener(this));
    moveDownItem.setImage(IconLoader.get(IconName.MoveDown));
    WidgetUtils.prepareToolBar(fieldToolbar);

    createSelectButtons(fieldToolbar);

    {
      // field sorting
      Label sortByLabel = new Label(tickSlotPanel, SWT.NONE);
      sortByLabel.setText("Sort by:");
      sortByLabel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.RIGHT, SWT.CENTER).build());

      sortCombo = (Combo) WidgetFactory.COMBO.create(tickSlotPanel);
      for (SortOrder sortBy : SortOrder.values()) {
        sortCombo.add(sortBy.name());
      }
      sortCombo.addSelectionListener(new SortComboListener(this));
    }
  }

  public Composite createToolbarRow(Composite panel) {
    Composite tickSlotPanel = new Composite(panel, SWT.NONE);
    tickSlotPanel.setLayout(GridLayoutBuilder.create().columns(3).equalWidth(false).build());
    tickSlotPanel.setLayoutData(GridDataBuilder.createDefault().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    return tickSlotPanel;
  }

  public void createSelectButtons(ToolBar fieldToolbar) {
    selectAllItem = new ToolItem(fieldToolbar, SWT.PUSH);
    selectAllItem.setText("Select all");
    selectAllItem.setImage(IconLoader.get(IconName.SelectAll));
    selectAllItem.addSelectionListener(new SelectFieldsListener(this));

    deselectAllItem = new ToolItem(fieldToolbar, SWT.PUSH);
    deselectAllItem.setText("Deselect all");
    deselectAllItem.setImage(IconLoader.get(IconName.DeselectAll));
    deselectAllItem.addSelectionListener(new UnselectFieldsListener(this));
  }

  private CheckTableViewer createTableViewer(Composite parent) {
    Composite container = new Composite(parent, SWT.BORDER);
    // Bordered container with a height hint of 175 pixels. Its TableColumnLayout gives the single
    // column the full width, because weight 30 is the only weight.
    container.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 175).build());

    fieldViewer = CheckTableViewer.create(container);
    fieldViewer.getTable().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    Table table = fieldViewer.getTable();

    TableColumn nameColumn = new TableColumn(table, SWT.NONE);
    nameColumn.setText("Field name");
    TableColumnLayout tableColumnLayout = new TableColumnLayout();
    tableColumnLayout.setColumnData(nameColumn, new ColumnWeightData(30));
    container.setLayout(tableColumnLayout);

    table.pack();

    // The content provider and listeners are installed before setFields, so setInput already goes
    // through the field content provider.
    configureTable(table, nameColumn);
    setFields(fieldNames);

    // sortCombo already exists because createSortBar ran first, so the natural order is applied
    // and shown in the combo at startup; this sort also fills tickedFields.
    if (!WidgetUtils.isNullOrDisposed(sortCombo)) {
      sortBy(SortOrder.Natural);
    }
    return fieldViewer;
  }

  private void configureTable(Table table, TableColumn nameColumn) {
    if (OperatingSystem.isMac() || OperatingSystem.isLinux()) {
      // on macOS/Linux, give the table the focus when a drag is detected
      table.addDragDetectListener(e -> table.setFocus());
    }
    table.addListener(SWT.EraseItem, new ClearDetailFlagListener(this));

    // focus cell handling and cell editor activation
    FocusStrategy focusCellHighlighter = new FocusStrategy(fieldViewer);
    TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(fieldViewer, focusCellHighlighter);
    fieldViewer.setFocusCellManager(focusCellManager);
    ColumnEditStrategy editActivationStrategy = new ColumnEditStrategy(fieldViewer);
    // Cell editors can be opened from the keyboard, activation is decided by ColumnEditStrategy,
    // and tabbing continues into the row above or below.
    TableViewerEditor.create(fieldViewer, focusCellManager, editActivationStrategy, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

    fieldViewer.setContentProvider(contentProvider);

    // check state of export fields
    fieldViewer.setCheckStateProvider(new FieldCheckStateProvider(this));

    // A selection change re-evaluates the move buttons. A checkbox click goes to setTicked, which
    // applies it to the whole selection when the clicked row is selected, and otherwise only to
    // that row.
    fieldViewer.addSelectionChangedListener(changed -> updateButtons());
    fieldViewer.addCheckStateListener(event -> setTicked(event.getElement(), event.getChecked()));

    TableViewerColumn name = new TableViewerColumn(fieldViewer, nameColumn);
    name.setLabelProvider(new FieldNameLabelProvider(this));
  }

  private Menu createContextMenu(Composite filterPanel) {
    Menu contextMenu = new Menu(filterPanel.getShell(), SWT.POP_UP);
    // The menu's parent is the shell, so it is disposed together with the filter panel instead of
    // living on until the shell closes.
    filterPanel.addDisposeListener(e -> contextMenu.dispose());
    // move up
    MenuEntry moveUp = new MenuEntry(contextMenu, SWT.NONE);
    moveUp.setText("Move up");
    moveUp.addSelectionListener(new RefreshFieldsListener(this));

    // move down
    MenuEntry moveDown = new MenuEntry(contextMenu, SWT.NONE);
    moveDown.setText("Move down");
    moveDown.addSelectionListener(new MoveDownMenuListener(this));

    new MenuItem(contextMenu, SWT.SEPARATOR);

    // tick selected
    MenuEntry selectFields = new MenuEntry(contextMenu, SWT.NONE);
    selectFields.setText("Tick selected fields");
    selectFields.addSelectionListener(new TickSelectedListener(this));

    // untick selected
    MenuEntry unselectFields = new MenuEntry(contextMenu, SWT.NONE);
    unselectFields.setText("Untick selected fields");
    unselectFields.addSelectionListener(new UnselectAllListener(this));

    contextMenu.addMenuListener(new QueryType(this, moveUp, moveDown, selectFields, unselectFields));

    return contextMenu;
  }

  private void bindKeys(TableViewer viewer) {
    ContextMenuBuilder fieldsTableContextMenu = new ContextMenuBuilder();
    fieldsTableContextMenu.forAction(MenuItemIds.EXPORT_TICK_FIELDS).run(() -> setSelectedTicked(true));
    fieldsTableContextMenu.forAction(MenuItemIds.EXPORT_UNTICK_FIELDS).run(() -> setSelectedTicked(false));
    fieldsTableContextMenu.forAction(MenuItemIds.GENERAL_SELECT_ALL).run(() -> viewer.setSelection(new StructuredSelection(getAllFields())));
    fieldsTableContextMenu.forAction(MenuItemIds.FIND_REPLACE_OPEN_FIND).run(() -> {
      if (!WidgetUtils.isNullOrDisposed(filterText)) {
        filterText.setFocus();
      }
    });
    fieldsTableContextMenu.forAction(MenuItemIds.EXPORT_MOVE_UP).run(this::moveUp);
    fieldsTableContextMenu.forAction(MenuItemIds.EXPORT_MOVE_DOWN).run(this::moveDown);
    ContextMenuInstaller.install(viewer.getTable(), fieldsTableContextMenu);
  }

  private void setFields(List fieldNames) {
    // Builds a fresh row list from the names and makes it the viewer input; the refresh and
    // updateButtons then bring the table and toolbar in line with it.
    sortedFields = ExportField.toExportFields(fieldNames);
    fieldViewer.setInput(sortedFields);
    fieldViewer.refresh();
    updateButtons();
  }

  // -------------------------------------------------------------------- //
  // EVENT HANDLING
  // -------------------------------------------------------------------- //

  final void setSelectedTicked(boolean onOrOff) {
    setTicked(null, onOrOff);
  }

  private void setTicked(Object selected, boolean ticked) {
    IStructuredSelection selection = fieldViewer.getStructuredSelection();
    // With no element given, the first selected row stands in. If nothing is selected, no field
    // changes, but the table and tickedFields are still refreshed.
    if (selected == null) {
      selected = selection.getFirstElement();
    }
    List selectionList = selection.toList();
    // A clicked row inside the selection ticks the whole selection: clicking one of three selected
    // rows sets all three. A row outside the selection changes alone.
    if (selectionList.contains(selected)) {
      for (Object entry : selectionList) {
        ((ExportField) entry).setEnabled(ticked);
      }
    } else if (selected != null) {
      ((ExportField) selected).setEnabled(ticked);
    }
    fieldViewer.refresh();
    updateTicked();
  }

  final void sortBy(SortOrder sortBy) {
    applySort(sortBy);
    // The combo items are the SortOrder names, so indexOf by name selects the matching entry.
    sortCombo.select(sortCombo.indexOf(sortBy.name()));
  }

  private void applySort(SortOrder sortBy) {
    // A SortOrder not listed here leaves the order untouched, but the refresh and updateTicked
    // below still run.
    switch (sortBy) {
      case Ascending:
        sortedFields.sort(ascendingComparator);
        break;
      case Natural:
        sortedFields.sort(naturalComparator);
        break;
      case Descending:
        sortedFields.sort(descendingComparator);
        break;
    }
    fieldViewer.refresh();
    // Ticked names are rebuilt even without a tick change, because tickedFields follows the
    // displayed order.
    updateTicked();
  }


  // -------------------------------------------------------------------- //
  // UI MANAGEMENT
  // -------------------------------------------------------------------- //

  public void refresh() {
    if (null != fieldViewer) {
      fieldViewer.refresh();
    }
  }

  public void updateButtons() {
    selectAllItem.setEnabled(true);
    deselectAllItem.setEnabled(true);
    IStructuredSelection selection = fieldViewer.getStructuredSelection();
    // The move buttons work from the first selected row and the selection size. For example, with
    // five rows and two selected starting at index 3, up is on (3 > 0) and down is off (3 + 2 is
    // not below 5).
    if (selection.isEmpty()) {
      moveUpItem.setEnabled(false);
      moveDownItem.setEnabled(false);
    } else {
      ExportField first = (ExportField) selection.getFirstElement();
      int iFirst = sortedFields.indexOf(first);
      moveUpItem.setEnabled(iFirst > 0);
      moveDownItem.setEnabled(iFirst + selection.size() < sortedFields.size());
    }
  }

  private boolean clearFilter() {
    // Returns true only when there was filter text to clear; in that case it also refreshes the
    // table and hands focus back to it.
    if (!WidgetUtils.isNullOrDisposed(filterText) && filterText.getFilterText().isPresent()) {
      filterText.clear();
      fieldViewer.refresh();
      fieldViewer.getTable().setFocus();
      return true;
    } else {
      return false;
    }
  }

  protected void moveUp() {
    final IStructuredSelection selection = fieldViewer.getStructuredSelection();
    ExportField firstSelected = (ExportField) selection.getFirstElement();
    final int index = sortedFields.indexOf(firstSelected);
    // Each selected row swaps with the one above, in selection order: [A,B,C,D] with B and C
    // selected becomes [B,C,A,D]. Only the first selected row's index is checked, so nothing moves
    // when that row is at the top.
    if (index > 0) {
      for (ExportField exportField : (List<ExportField>) selection.toList()) {
        int i = sortedFields.indexOf(exportField);
        Collections.swap(sortedFields, i, i - 1);
      }
      // The first selected row is now at index - 1, so up stays enabled only while that index is
      // above zero.
      moveUpItem.setEnabled((index - 1) > 0);
      moveDownItem.setEnabled(true);
      fieldViewer.refresh();
    }
    // keep the selection visible
    fieldViewer.getTable().showSelection();
    updateTicked();
  }

  protected void moveDown() {
    IStructuredSelection selection = fieldViewer.getStructuredSelection();
    List selectedList = selection.toList();
    if (selectedList.isEmpty()) {
      return;
    }

    // reversing list so that we can swap elements without messing up their order
    Collections.reverse(selectedList);

    // After the reverse, the last selected row is swapped first. With [A,B,C,D] and B, C selected,
    // this gives [A,D,B,C], whereas swapping top-down would move B past C and then C back again,
    // leaving [A,B,C,D].
    ExportField lastSelected = (ExportField) selectedList.get(0);
    final int index = sortedFields.indexOf(lastSelected);
    // Nothing moves once that row is the last one.
    if (index < sortedFields.size() - 1) {
      for (ExportField exportField : (List<ExportField>) selectedList) {
        int i = sortedFields.indexOf(exportField);
        Collections.swap(sortedFields, i, i + 1);
      }
      moveUpItem.setEnabled(true);
      // That row now sits at index + 1, so down stays enabled only while index + 1 is before the
      // last index, that is, while index < size - 2.
      moveDownItem.setEnabled(index < sortedFields.size() - 2);
      fieldViewer.refresh();
    }
    // keep the selection visible
    fieldViewer.getTable().showSelection();
    updateTicked();
  }

  protected void tickAllFields(boolean ticked) {
    // Walks sortedFields rather than the table items, so every field changes whatever the table
    // currently shows.
    for (ExportField entry : (List<ExportField>) sortedFields) {
      entry.setEnabled(ticked);
    }
    fieldViewer.refresh();
    updateTicked();
  }

  protected IStructuredSelection getSelection() {
    return fieldViewer.getStructuredSelection();
  }

  protected List getAllFields() {
    // Returns a copy, so callers cannot reorder the panel's list. Before any rows exist, it
    // returns the immutable shared empty list.
    return (sortedFields == null) ? Collections.EMPTY_LIST : new ArrayList<>(sortedFields);
  }

  public void updateTicked() {
    // The result lists the enabled names in the current display order.
    tickedFields = ExportField.enabledFieldNames(sortedFields);
  }

  public List getTickedFields() {
    return tickedFields;
  }
}
