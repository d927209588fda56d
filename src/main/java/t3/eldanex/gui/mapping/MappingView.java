/*
 * Wires the SQL export screen for one collection: the target section, a field tree panel and a
 * table of the included fields' SQL columns, all over the first export item of the shared
 * MappingModel. The section's buttons call connect, browse and setIncluded. Edits from the panel,
 * the type column or the toggle end in refreshView, which rebuilds the table from the included
 * mappings and shows the item's last result. validate keeps the include toggle in step after
 * mapping changes, and applyChanges alone copies the table name into the item.
 */
package t3.eldanex.gui.mapping;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.sqlexport.ExportItem;
import t3.utils.sqlexport.mongomappings.MongoNameMapping;
import t3.veltavio.SqlExecutionException;
import t3.veltavio.connection.ConnectionConfig;
import t3.veltavio.connection.SqlConnection;

/**
 * The export of a collection to SQL: the target, the fields with their columns, and the columns'
 * SQL types (editable in the table, or with a double click in the field list). Reload reads the
 * collection's fields again; the table name is taken when the export runs.
 */
class MappingView extends MongoAppController
		implements MappingActions, RefreshableViewer, RefreshTarget, ClearTarget, MappingLabelContext, MappingSettings, ArrayMappingHost {
	final MappingModel session;
	final MappingSection section;
	final MappingPanel panel;
	final TableViewer columns;
	private final Label status;
	/**
	 * The configs are loaded once here, and the combo lists them in the same order, so a combo
	 * index is an index into this list.
	 */
	private final List<ConnectionConfig> configs = ConnectionConfig.loadAll();

	MappingView(Composite parent, MappingModel session) {
		super(parent, SWT.NONE);
		this.session = session;
		// The model is also handed to the base class.
		this.mappings = session;
		setLayout(new GridLayout(1, false));
		section = new MappingSection(this, this);
		section.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		section.connectionCombo.setItems(configs.stream().map(ConnectionConfig::getName).toArray(String[]::new));
		// The base class's include button is the section's toggle.
		includeButton = section.includeToggle;
		ToolBar tools = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		ToolItem reload = new ToolItem(tools, SWT.PUSH);
		reload.setText("Reload");
		reload.setToolTipText("Read the collection's fields again");
		reload.addSelectionListener(new ReloadSelectionListener(this));
		ToolItem refresh = new ToolItem(tools, SWT.PUSH);
		refresh.setImage(IconLoader.load(IconName.Refresh));
		refresh.setText("Refresh");
		refresh.addSelectionListener(new RefreshToolbarSelectionListener(this));
		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		panel = new MappingPanel(sash, this, session);
		columns = new TableViewer(sash, SWT.BORDER | SWT.FULL_SELECTION);
		columns.getTable().setHeaderVisible(true);
		TableViewerColumn name = new TableViewerColumn(columns, SWT.NONE);
		name.getColumn().setText("SQL column");
		name.getColumn().setWidth(140);
		name.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MongoNameMapping) element).getName();
			}
		});
		TableViewerColumn type = new TableViewerColumn(columns, SWT.NONE);
		type.getColumn().setText("SQL type");
		type.getColumn().setWidth(180);
		// Edits in the type column run refreshView through this callback, so the table is rebuilt
		// after each change.
		ValueTableContext context = new ValueTableContext(columns, session, this::refreshView);
		type.setLabelProvider(new ValueLabelProvider(context));
		type.setEditingSupport(new ValueEditingSupport(context, columns));
		columns.setContentProvider(ArrayContentProvider.getInstance());
		// The field panel gets three fifths of the width and the column table two fifths.
		sash.setWeights(3, 2);
		status = new Label(this, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// This must run last, because it uses the panel, the table and the status label, which
		// exist only from this point.
		showMappings();
	}

	private ExportItem item() {
		// The model must hold at least one item, and only the first one is used.
		return session.getItems().get(0);
	}

	void connect(int index) {
		// An index of -1 means no connection is chosen in the combo.
		if (index < 0) {
			return;
		}
		try {
			// The new connection is opened before the old one is closed, so a failed open leaves
			// the old connection in place.
			SqlConnection opened = SqlConnection.open(configs.get(index));
			if (session.getConnection() != null) {
				session.getConnection().close();
			}
			session.setConnection(opened);
			// A schema chosen on the old connection no longer applies.
			session.setSchema(null);
			section.schemaText.setText("");
			refreshView();
		} catch (SqlExecutionException e) {
			MessageBoxes.showError(getShell(), "SQL connection", e.getMessage());
		}
	}

	/** Chooses the schema the table is created in. */
	void browse() {
		// Schemas can only be listed on an open connection.
		if (session.getConnection() == null) {
			MessageBoxes.showError(getShell(), "Export to SQL", "Please connect to a SQL database first.");
			return;
		}
		try {
			DatabaseSelectionDialog dialog = new DatabaseSelectionDialog(getShell(), session.getConnection().listSchemas());
			if (dialog.open() == Window.OK && dialog.getSelectedDatabase() != null) {
				// The schema is switched on the database and stored in the model only when the
				// dialog is confirmed with a choice, so a cancel keeps the current schema.
				session.getConnection().getDatabase().useSchema(dialog.getSelectedDatabase());
				session.setSchema(dialog.getSelectedDatabase());
				section.schemaText.setText(dialog.getSelectedDatabase());
			}
		} catch (SqlExecutionException e) {
			MessageBoxes.showError(getShell(), "Export to SQL", e.getMessage());
		}
	}

	void setIncluded(boolean included) {
		session.setIncluded(included);
		refreshTree();
	}

	@Override
	void refreshTree() {
		panel.viewer.refresh();
		refreshView();
	}

	/** Takes the table name from its field. */
	void applyChanges() {
		// Surrounding spaces are dropped, so "  orders " is stored as "orders".
		item().setTableName(section.tableText.getText().trim());
	}

	/** Edits the SQL type of the selected field's column. */
	void editSelected() {
		Object selected = panel.viewer.getStructuredSelection().getFirstElement();
		// Only a field mapping can be edited; any other selection, or none, does nothing.
		if (selected instanceof MongoNameMapping) {
			MongoNameMapping mapping = (MongoNameMapping) selected;
			EditSqlTypeDialog dialog = new EditSqlTypeDialog(getShell(), mapping.cell(), session.getFormat());
			if (dialog.open() == Window.OK) {
				mapping.cell().setCustomString(dialog.getSqlType().getCustomString());
				refreshView();
			}
		}
	}

	@Override
	public void refreshView() {
		// Only included mappings become rows, so excluded ones stay in the panel but not in the
		// table.
		columns.setInput(item().getMappings().stream().filter(MongoNameMapping::isIncluded).toList());
		status.setText(item().getLastResult());
	}

	/** Reads the collection's fields again; the edits of the mapping are dropped. */
	@Override
	public void reloadMappings() {
		// A fresh item is built from the same collection and replaces the old one at index 0, so
		// all type edits, exclusions and the table name are lost.
		session.getItems().set(0, new ExportItem(item().getCollection()));
		showMappings();
	}

	private void showMappings() {
		panel.setInput(item().getMappings());
		// The table field shows the new item's name, overwriting any text that was not applied.
		section.tableText.setText(item().getTableName());
		refreshView();
		validate();
	}

	@Override
	public void refresh() {
		panel.viewer.refresh();
		refreshView();
	}

	@Override
	public void clearSelection() {
		panel.viewer.setSelection(StructuredSelection.EMPTY);
	}

	@Override
	public void setIncludeMapping(boolean include) {
		setIncluded(include);
		// The toggle is updated after the change, so it reflects the new include state.
		validate();
	}

	/** The include-all toggle shows whether every field is included. */
	@Override
	public void validate() {
		// allMatch is true for an empty list, so a collection with no fields shows the toggle as
		// selected.
		boolean all = item().getMappings().stream().allMatch(MongoNameMapping::isIncluded);
		section.includeToggle.setSelection(all);
		section.includeToggle.setImage(IconLoader.load(all ? IconName.IncludeMappingToggled : IconName.IncludeMapping));
	}
}
