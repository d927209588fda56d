/*
 * Tab content for migrating SQL tables into MongoDB collections. The top rows choose a saved SQL
 * connection, a target MongoDB connection and a database name. Below them a sash holds the unit
 * list (ImportPanel) beside the editor of the selected unit (MappingComposite). The tab owns the
 * unit list and the one open SQL connection, which both panels reach through it and which dispose
 * closes. getState writes the tab's state and the constructor reads it back through restore; edits
 * report through mappingChanged, and runMigration copies each ticked unit into its collection.
 */
package t3.eldanex.gui.schemamapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.eldanex.gui.AppWindow;
import t3.utils.aq.tabs.TabContentComposite;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.mapping.DefaultMappingBuilder;
import t3.utils.mapping.MappingElement;
import t3.utils.mapping.SchemaMapping;
import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;
import t3.veltavio.MigrationException;
import t3.veltavio.SqlExecutionException;
import t3.veltavio.column.ColumnSource;
import t3.veltavio.connection.ConnectionConfig;
import t3.veltavio.connection.SqlConnection;

/**
 * The migration from SQL tab: a SQL connection, the units (each a mapping of SQL tables to one
 * collection), the editor of the selected unit, and the MongoDB database the collections go to.
 */
public class QueryNameTooLongException extends TabContentComposite {
    private final Combo sqlCombo;
    private final Combo mongoCombo;
    private final Text databaseText;
    private final ImportPanel importPanel;
    final MappingComposite mappingComposite;
    /**
     * The units in list order. The import viewer uses this very list as its input, so it is
     * changed in place and each change is followed by a viewer refresh.
     */
    private final List<MappingElement> elements = new ArrayList<>();
    /**
     * Kept parallel to the items of sqlCombo, so a combo index is also an index here; refresh
     * reloads both together.
     */
    private List<ConnectionConfig> sqlConfigs = new ArrayList<>();
    /**
     * Kept parallel to the items of mongoCombo, so a combo index is also an index here; refresh
     * reloads both together.
     */
    private List<Connection> mongoConnections = new ArrayList<>();
    /**
     * The open SQL connection: null until connect succeeds, and replaced by each later connect.
     */
    private SqlConnection connection;

    public QueryNameTooLongException(SqlMigrationFeature state, ParamBundle b) {
        super((Composite) b.get("parent"), SWT.NONE);
        // Five columns. The first row holds the SQL label, combo and Connect button, then the
        // MongoDB label and combo. Three empty labels pad the second row so that 'Target
        // database:' and its field sit under the fourth and fifth columns.
        setLayout(new GridLayout(5, false));
        new Label(this, SWT.NONE).setText("SQL connection:");
        sqlCombo = new Combo(this, SWT.READ_ONLY);
        sqlCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button connect = new Button(this, SWT.PUSH);
        connect.setText("Connect");
        // With no SQL entry chosen the index is -1, so connect gets null and does nothing.
        connect.addListener(SWT.Selection, e -> connect(sqlCombo.getSelectionIndex() < 0 ? null : sqlConfigs.get(sqlCombo.getSelectionIndex())));
        new Label(this, SWT.NONE).setText("Target MongoDB:");
        mongoCombo = new Combo(this, SWT.READ_ONLY);
        mongoCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(this, SWT.NONE).setText("");
        new Label(this, SWT.NONE).setText("");
        new Label(this, SWT.NONE).setText("");
        new Label(this, SWT.NONE).setText("Target database:");
        databaseText = new Text(this, SWT.BORDER);
        databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Each edit to the database name marks the tab's state as changed.
        databaseText.addModifyListener(e -> mappingChanged());
        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        importPanel = new ImportPanel(sash, this);
        mappingComposite = new MappingComposite(sash, this);
        sash.setWeights(1, 3);
        // Selecting a unit shows it in the editor; an empty selection passes null, which disables
        // the editor.
        importPanel.viewer.addSelectionChangedListener(e -> mappingComposite.show((MappingElement) e.getStructuredSelection().getFirstElement()));
        importPanel.viewer.setInput(elements);
        // refresh comes before restore so the combos and their parallel lists are filled when
        // restore looks up the saved connections.
        refresh();
        restore(state);
    }

    private void restore(SettingsMap state) {
        databaseText.setText(state.get("database") instanceof String ? (String) state.get("database") : "");
        // The saved MongoDB connection is looked up by id among those just listed; if none
        // matches, refresh's choice of the first connection stays.
        if (state.get("mongoConnection") instanceof String id) {
            for (int i = 0; i < mongoConnections.size(); i++) {
                if (mongoConnections.get(i).getId().toString().equals(id)) {
                    mongoCombo.select(i);
                }
            }
        }
        if (state.get("units") instanceof List<?> units) {
            // Each saved unit is rebuilt from its map by MappingElement.fromMap, in the saved
            // order.
            units.forEach(u -> elements.add(MappingElement.fromMap((Map<?, ?>) u)));
            importPanel.viewer.refresh();
        }
        // The SQL connection is reopened last, so the mappingChanged in connect runs after the
        // units are loaded.
        if (state.get("sqlConnection") instanceof String id) {
            ConnectionConfig config = ConnectionConfig.find(UUID.fromString(id));
            if (config != null) {
                sqlCombo.select(sqlConfigs.indexOf(config));
                connect(config);
            }
        }
    }

    @Override
    public SettingsMap getState() {
        // Builds the state in a new SqlMigrationFeature under the keys restore reads:
        // sqlConnection, mongoConnection, database and units.
        SqlMigrationFeature state = new SqlMigrationFeature();
        // Connections are saved by id, or as null when none is open or chosen.
        state.put("sqlConnection", connection == null ? null : connection.getSettings().getId().toString());
        int mongo = mongoCombo.getSelectionIndex();
        state.put("mongoConnection", mongo < 0 ? null : mongoConnections.get(mongo).getId().toString());
        state.put("database", databaseText.getText());
        List<Map<String, Object>> units = new ArrayList<>();
        elements.forEach(e -> units.add(e.toMap()));
        state.put("units", units);
        return state;
    }

    /**
     * Redraws the unit list, then tells the tab container its state changed; the editor and the
     * list actions call it after edits.
     */
    void mappingChanged() {
        importPanel.viewer.refresh();
        stateChanged();
    }

    /** Connects to the saved SQL connection; the earlier connection is closed. */
    void connect(ConnectionConfig config) {
        if (config == null) {
            return;
        }
        try {
            // The new connection is opened before the old one is closed, so a failed open leaves
            // the current connection in use.
            SqlConnection opened = SqlConnection.open(config);
            if (connection != null) {
                connection.close();
            }
            connection = opened;
            // Selects the config again so the combo matches the connection when it was opened from
            // saved state.
            sqlCombo.select(sqlConfigs.indexOf(config));
            mappingChanged();
        } catch (SqlExecutionException e) {
            MessageBoxes.showError(getShell(), "SQL connection", e.getMessage());
        }
    }

    public SqlConnection getConnection() {
        return connection;
    }

    /**
     * Passes the SQL to the database's describe, so an open connection is required.
     */
    List<ColumnSource> resolve(String sql) throws SqlExecutionException {
        return connection.getDatabase().describe(sql);
    }

    /** Chooses a SQL table and adds a unit for it, with the default mapping. */
    void addTable() {
        if (connection == null) {
            MessageBoxes.showError(getShell(), "Add table", "Please connect to a SQL database first.");
            return;
        }
        try {
            // No names are taken. The dialog's name, when given, becomes the collection; otherwise
            // the collection SchemaMapping starts with stays.
            SourceSelectionDialog dialog = new SourceSelectionDialog(getShell(), new DataSource(connection, null), new NameSetHolder(java.util.Set.of(), null));
            if (dialog.open() == Window.OK) {
                SchemaMapping mapping = new SchemaMapping(dialog.getTable());
                if (dialog.getArrayFieldName() != null && !dialog.getArrayFieldName().isEmpty()) {
                    mapping.setTargetCollection(dialog.getArrayFieldName());
                }
                addUnit(mapping);
            }
        } catch (SqlExecutionException e) {
            MessageBoxes.showError(getShell(), "Add table", e.getMessage());
        }
    }

    /** Adds a unit for the mapping, filled with the default mapping, and selects it. */
    public MappingElement addUnit(SchemaMapping mapping) {
        try {
            // The mapping is filled by DefaultMappingBuilder.populate; if that fails, an error box
            // is shown, no unit is added and null is returned.
            new DefaultMappingBuilder(connection).populate(mapping);
        } catch (MigrationException e) {
            MessageBoxes.showError(getShell(), "Default mapping", e.getMessage());
            return null;
        }
        MappingElement element = new MappingElement(mapping);
        elements.add(element);
        importPanel.viewer.refresh();
        // Selecting the new unit fires the viewer's selection listener, so the editor shows the
        // unit at once.
        importPanel.viewer.setSelection(new StructuredSelection(element));
        mappingChanged();
        return element;
    }

    /**
     * Puts a new unit for the mapping at the old unit's position, keeping its tick, and selects
     * it. The old unit must be in the list: otherwise indexOf gives -1 and set throws.
     */
    void replace(MappingElement element, SchemaMapping mapping) {
        MappingElement fresh = new MappingElement(mapping);
        fresh.setSelected(element.isSelected());
        elements.set(elements.indexOf(element), fresh);
        importPanel.viewer.refresh();
        importPanel.viewer.setSelection(new StructuredSelection(fresh));
    }

    /**
     * Ticks every unit; mappingChanged then redraws the list and marks the state as changed.
     */
    void checkAll() {
        elements.forEach(e -> e.setSelected(true));
        mappingChanged();
    }

    void uncheckAll() {
        elements.forEach(e -> e.setSelected(false));
        mappingChanged();
    }

    /** Lists the saved SQL connections and the open MongoDB connections again. */
    void refresh() {
        // The typed texts are kept across the reload and set back. The open connection's entry is
        // then selected by its settings, so the combo follows the reloaded list.
        String sql = sqlCombo.getText();
        sqlConfigs = ConnectionConfig.loadAll();
        sqlCombo.setItems(sqlConfigs.stream().map(ConnectionConfig::getName).toArray(String[]::new));
        sqlCombo.setText(sql);
        if (connection != null) {
            sqlCombo.select(sqlConfigs.indexOf(connection.getSettings()));
        }
        String mongo = mongoCombo.getText();
        // Without a main window the MongoDB list is empty.
        mongoConnections = AppWindow.getInstance() == null ? List.of() : AppWindow.getInstance().getConnectionStore().getConnections();
        mongoCombo.setItems(mongoConnections.stream().map(Connection::getName).toArray(String[]::new));
        mongoCombo.setText(mongo);
        // When the earlier text matches no entry, the first connection is chosen.
        if (mongoCombo.getSelectionIndex() < 0 && !mongoConnections.isEmpty()) {
            mongoCombo.select(0);
        }
        importPanel.viewer.refresh();
    }

    /** The Run button: the licence must include SQL migration. */
    void execute() {
        // Runs only when the licence check for the SQL migration feature passes.
        if (BundleInfo.checkFeature(getShell(), new SqlMigrationFeature().getAppFeature())) {
            runMigration();
        }
    }

    /** Runs the ticked units into the target database; returns the number of documents inserted. */
    public long runMigration() {
        int mongo = mongoCombo.getSelectionIndex();
        // All three are needed before any unit runs; otherwise an error box is shown and 0 is
        // returned.
        if (connection == null || mongo < 0 || databaseText.getText().isBlank()) {
            MessageBoxes.showError(getShell(), "Run migration", "Please connect to a SQL database and choose the target MongoDB connection and database.");
            return 0;
        }
        long total = 0;
        StringBuilder report = new StringBuilder();
        // Units run one after another in list order, and unticked ones are skipped.
        for (MappingElement element : elements) {
            if (!element.isSelected()) {
                continue;
            }
            SchemaMapping mapping = element.getMapping();
            try {
                // Each unit's target collection is looked up in the trimmed database name on the
                // chosen MongoDB connection, and the inserted count is added to the total.
                long n = mapping.migrate(connection, mongoConnections.get(mongo).getDatabase(databaseText.getText().trim())
                        .getCollection(mapping.getTargetCollection()));
                total += n;
                report.append(n).append(" documents into ").append(mapping.getTargetCollection()).append('\n');
            } catch (MigrationException | RuntimeException e) {
                // A failing unit only adds its message to the report. Later units still run, and
                // the total counts only the units that succeeded.
                report.append(mapping.getTargetCollection()).append(": ").append(e.getMessage()).append('\n');
            }
        }
        // After the run, the editor's banner is shown in the up-to-date state.
        mappingComposite.statusBanner.setState(t3.eldanex.gui.status.ResultsState.RESULTS_UP_TO_DATE);
        mappingComposite.statusBanner.setVisible(true);
        AppWindow window = AppWindow.getInstance();
        if (window != null) {
            window.refreshDatabase(mongoConnections.get(mongo), databaseText.getText().trim());
        }
        // An empty report means no unit was ticked, because each ticked unit adds one line whether
        // it succeeds or fails.
        MessageBoxes.showInfo(getShell(), "Migration from SQL", report.length() == 0 ? "No unit is ticked." : report.toString());
        return total;
    }

    @Override
    public void dispose() {
        // Closes the tab's SQL connection before the widgets are disposed, and sets it to null so
        // getConnection reports none.
        if (connection != null) {
            connection.close();
            connection = null;
        }
        super.dispose();
    }

    /** Opens a new migration tab in the main window, when the licence includes SQL migration. */
    public static QueryNameTooLongException open(AppWindow window) {
        SqlMigrationFeature state = new SqlMigrationFeature();
        // Returns null without opening a tab when the licence check fails.
        if (!BundleInfo.checkFeature(window.getShellInstance(), state.getAppFeature())) {
            return null;
        }
        return openTab(window, state);
    }

    static QueryNameTooLongException openTab(AppWindow window, SqlMigrationFeature state) {
        var manager = window.getActiveTabManager();
        var folder = manager.getActiveFolder();
        // The tab item is added at the end of the active folder before the content is made, and
        // the content gets the folder as parent and the item in its bundle.
        var item = manager.addItemAtEnd(folder);
        item.setShowClose(true);
        QueryNameTooLongException tab = state.createSession(new ParamBundle("parent", folder, "tabItem", item, "appWindow", window));
        item.setControl(tab);
        item.setText("SQL Migration");
        tab.markReady();
        manager.selectItem(item);
        return tab;
    }

    static AppFeature feature() {
        return AppFeature.SQL_MIGRATION;
    }
}
