/*
 * Editor for one migration unit, shown beside the owning tab's unit list. show loads a unit's
 * mapping into the collection field, the root query editor and two side-by-side views: a join tree
 * and a text outline of the resulting documents. The join dialog, the root dialog and tree renames
 * either change the mapping in place or build a new one. refreshViews then hands any new mapping
 * back to the tab, redraws both views and reports the change. The editor stays disabled until a
 * unit with a mapping is shown.
 */
package t3.eldanex.gui.schemamapping;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.status.ResultsState;
import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.JoiningColumns;
import t3.utils.datasets.TableDefinition;
import t3.utils.editor.text.JsonEditor;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.mapping.ColumnSelection;
import t3.utils.mapping.DefaultMappingBuilder;
import t3.utils.mapping.FieldNames;
import t3.utils.mapping.MappingElement;
import t3.utils.mapping.QueryMode;
import t3.utils.mapping.SchemaMapping;
import t3.utils.mapping.resolve.SchemaResolver;
import t3.veltavio.SqlExecutionException;

/**
 * Edits one unit of a migration: the query of its root dataset, the datasets joined to it (with
 * their join columns and the field each is stored under), the field names, and the collection.
 */
class MappingComposite extends Composite {
    /**
     * The owning tab: it supplies the SQL connection and receives change notices and unit
     * replacements.
     */
    final QueryNameTooLongException connectionComposite;
    final StatusBanner statusBanner;
    final Button executeButton;
    final View datasetView;
    final View schemaView;
    final View mappingEditor;
    private final JsonEditor queryEditor;
    private final Text collectionText;
    /**
     * The unit on show. After editRoot picks another table, mapping differs from
     * element.getMapping() until refreshViews has the tab replace the unit.
     */
    private MappingElement element;
    SchemaMapping mapping;

    MappingComposite(Composite parent, QueryNameTooLongException tab) {
        super(parent, SWT.NONE);
        this.connectionComposite = tab;
        // Four columns. The first row holds the label, the collection text, Run and Add Join. The
        // second holds the label, the query editor spanning two columns and the default-mapping
        // button. The banner and the sash span all four.
        setLayout(new GridLayout(4, false));
        new Label(this, SWT.NONE).setText("Target collection:");
        collectionText = new Text(this, SWT.BORDER);
        collectionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        collectionText.addModifyListener(e -> {
            // Only a trimmed value that differs from the mapping's collection is stored and
            // reported, so the setText in show triggers no change notice; with no mapping shown,
            // edits are ignored.
            if (mapping != null && !collectionText.getText().trim().equals(mapping.getTargetCollection())) {
                mapping.setTargetCollection(collectionText.getText().trim());
                tab.mappingChanged();
            }
        });
        executeButton = new Button(this, SWT.PUSH);
        executeButton.setText("Run Migration");
        executeButton.addListener(SWT.Selection, e -> tab.execute());
        Button join = new Button(this, SWT.PUSH);
        join.setText("Add Join...");
        join.addListener(SWT.Selection, e -> addJoin());
        Label queryLabel = new Label(this, SWT.NONE);
        queryLabel.setText("Root query:");
        queryLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        queryEditor = JsonEditor.create(this);
        queryEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        ((GridData) queryEditor.getLayoutData()).heightHint = 50;
        Button fromQuery = new Button(this, SWT.PUSH);
        fromQuery.setText("Create Default Mapping");
        fromQuery.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        fromQuery.addSelectionListener(new CreateDefaultMappingListener(this, queryEditor));
        statusBanner = new StatusBanner(this);
        statusBanner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        datasetView = new View(sash, true);
        schemaView = new View(sash, false);
        mappingEditor = datasetView;
        // The join tree gets three fifths of the width and the outline two fifths.
        sash.setWeights(3, 2);
        // Stays disabled until show is given a unit that has a mapping.
        setEnabled(false);
    }

    /** Shows the unit (null for none). */
    void show(MappingElement element) {
        this.element = element;
        // A null unit clears the mapping and disables the editor; only the collection text is
        // reset, because the query editor and the views are updated only when there is a mapping.
        mapping = element == null ? null : element.getMapping();
        setEnabled(mapping != null);
        collectionText.setText(mapping == null ? "" : mapping.getTargetCollection());
        if (mapping != null) {
            // Writes the root's definition as SQL in the open connection's dialect, or in
            // PostgreSQL syntax while no connection is open.
            queryEditor.setText(mapping.getRoot().getDefinition().toSql(new t3.veltavio.statement.StatementBuilder(
                    connectionComposite.getConnection() == null ? t3.veltavio.SqlFormat.POSTGRESQL : connectionComposite.getConnection().getSettings().getDialect())));
            datasetView.setMapping(mapping);
            schemaView.setMapping(mapping);
        }
        // The status banner is hidden whenever a unit is shown, and runMigration shows it again.
        statusBanner.setVisible(false);
    }

    /** Shows the mapping again after a change; the unit now holds the new mapping. */
    void refreshViews() {
        // When editRoot has built a new mapping the unit does not hold yet, replace puts a new
        // unit in its place, keeps the tick and selects it. Through the tab's selection listener,
        // that selection calls show for the new unit.
        if (element != null && element.getMapping() != mapping) {
            connectionComposite.replace(element, mapping);
        }
        datasetView.setMapping(mapping);
        schemaView.setMapping(mapping);
        executeButton.setEnabled(true);
        // Redraws the unit list and marks the tab's state as changed.
        connectionComposite.mappingChanged();
    }

    /** Joins a table to the dataset selected in the tree (the root when none is). */
    private void addJoin() {
        // The first element of the selected join is used as the parent dataset; with nothing
        // selected, the new dataset joins the root.
        Pair<?, ?> selected = datasetView.tree.getSelectedJoin();
        DatasetInfo parent = selected == null ? mapping.getRoot() : (DatasetInfo) selected.getFirst();
        editJoin(parent, null);
    }

    /** The join dialog for a new dataset under the parent, or for the given joined dataset. */
    void editJoin(DatasetInfo parent, DatasetInfo edited) {
        if (connectionComposite.getConnection() == null) {
            MessageBoxes.showError(getShell(), "Join", "Please connect to a SQL database first.");
            return;
        }
        try {
            DataSource source = new DataSource(connectionComposite.getConnection(), parent);
            // Names the field may not take: the parent's field names and those of its other joined
            // datasets. The edited dataset's own name is left out, so keeping that name stays
            // valid.
            java.util.Set<String> taken = new java.util.HashSet<>();
            parent.getFields().forEach(f -> taken.add(f.getName()));
            parent.getChildren().stream().filter(c -> c != edited).forEach(c -> taken.add(c.getFieldName()));
            // When editing, the dialog is preset with the dataset's table, its join column pairs
            // and its array choice.
            if (edited != null) {
                source.presetTable = ((TableDefinition) edited.getDefinition()).getTable();
                edited.getJoins().forEach(j -> source.presetJoins.add(new ColumnSelection(j.getLeftColumn(), j.getRightColumn())));
                source.presetArray = edited.isArray();
            }
            SourceSelectionDialog dialog = new SourceSelectionDialog(getShell(), source, new NameSetHolder(taken, edited == null ? null : edited.getFieldName()));
            if (dialog.open() != Window.OK) {
                return;
            }
            // Each ColumnSelection from the dialog becomes a JoiningColumns made of its parent
            // column and its base path.
            List<JoiningColumns> joins = dialog.getFields().stream()
                    .map(o -> new JoiningColumns(((ColumnSelection) o).getParentColumn(), ((ColumnSelection) o).getBasePath())).toList();
            // A missing or empty name falls back to the chosen table's name passed through
            // FieldNames.normalize.
            String field = dialog.getArrayFieldName() == null || dialog.getArrayFieldName().isEmpty()
                    ? FieldNames.normalize(dialog.getTable().getName()) : dialog.getArrayFieldName();
            // A new join has no edited dataset and never takes this path; an edit is updated in
            // place only when its table is unchanged.
            if (edited != null && dialog.getTable().equals(source.presetTable)) {
                // the same table: the dataset keeps its fields (as renamed) and its place among the joins
                edited.setFieldName(field);
                edited.setArray(dialog.getSourceMode() == ItemHelper.ARRAY);
                edited.getJoins().clear();
                edited.getJoins().addAll(joins);
                refreshViews();
                return;
            }
            // Another table: the old dataset is removed and a new one is added under the parent,
            // with default fields for the chosen table. The old dataset's joined datasets move to
            // the new one, but its fields do not.
            if (edited != null) {
                parent.removeChild(edited);
            }
            DatasetInfo child = new DatasetInfo(new TableDefinition(dialog.getTable()), dialog.getTable().getName());
            parent.addChild(child, field, dialog.getSourceMode() == ItemHelper.ARRAY, joins);
            // Default fields for the new dataset come from a DefaultMappingBuilder over the open
            // connection.
            new DefaultMappingBuilder(connectionComposite.getConnection()).addFields(child);
            if (edited != null) {
                moveChildren(edited, child);
            }
            refreshViews();
        } catch (SqlExecutionException e) {
            // An SqlExecutionException from any step is shown in an error box titled Join.
            MessageBoxes.showError(getShell(), "Join", e.getMessage());
        }
    }

    /**
     * The source dialog for the root dataset: the table chosen becomes the root, with a field for
     * each of its columns and the datasets joined to the root before; the name becomes the collection.
     */
    void editRoot() {
        if (connectionComposite.getConnection() == null) {
            MessageBoxes.showError(getShell(), "Root dataset", "Please connect to a SQL database first.");
            return;
        }
        try {
            // No parent dataset, because the root is joined to nothing.
            DataSource source = new DataSource(connectionComposite.getConnection(), null);
            // Only a table root presets the dialog. Any other definition leaves presetTable null,
            // so equals below is false and whatever is chosen counts as a new table.
            if (mapping.getRoot().getDefinition() instanceof TableDefinition) {
                source.presetTable = ((TableDefinition) mapping.getRoot().getDefinition()).getTable();
            }
            // No names are taken for the root, and the dialog's name field edits the collection
            // name.
            SourceSelectionDialog dialog = new SourceSelectionDialog(getShell(), source, new NameSetHolder(java.util.Set.of(), mapping.getTargetCollection()));
            if (dialog.open() != Window.OK) {
                return;
            }
            // the same table keeps the root's fields (as renamed); another one gets a field for each of its columns
            SchemaMapping edited = dialog.getTable().equals(source.presetTable) ? mapping : new SchemaMapping(dialog.getTable());
            // A blank name keeps the current collection.
            edited.setTargetCollection(dialog.getArrayFieldName() == null || dialog.getArrayFieldName().isEmpty()
                    ? mapping.getTargetCollection() : dialog.getArrayFieldName());
            // A new root table gets default fields and takes over each dataset joined to the old
            // root, along with their fields, joins and field names.
            if (edited != mapping) {
                new DefaultMappingBuilder(connectionComposite.getConnection()).addFields(edited.getRoot());
                moveChildren(mapping.getRoot(), edited.getRoot());
            }
            // Read before mapping is reassigned, because after the assignment edited always equals
            // mapping.
            boolean sameTable = edited == mapping;
            mapping = edited;
            refreshViews();
            if (sameTable) {
                show(element); // the unit keeps its mapping, so the field and the banner follow here as after a replace
            }
        } catch (SqlExecutionException e) {
            MessageBoxes.showError(getShell(), "Root dataset", e.getMessage());
        }
    }

    /** Joins the datasets joined to {@code from} to {@code to}, with their fields, joins and field names. */
    private static void moveChildren(DatasetInfo from, DatasetInfo to) {
        // Iterates over a copy because removeChild changes the list being walked; the joins are
        // passed as a copy rather than the child's own list.
        for (DatasetInfo child : List.copyOf(from.getChildren())) {
            from.removeChild(child);
            to.addChild(child, child.getFieldName(), child.isArray(), List.copyOf(child.getJoins()));
        }
    }

    /** One of the mapping's views: the join tree with the fields, or the outline of the documents. */
    class View extends Composite {
        /**
         * Exactly one of tree and outline is non-null, as chosen by the constructor flag.
         */
        final JoinTreeComposite tree;
        private final StyledText outline;
        private SchemaResolver resolver;

        View(Composite parent, boolean datasets) {
            super(parent, SWT.NONE);
            setLayout(new FillLayout());
            if (datasets) {
                tree = new JoinTreeComposite(this, SWT.NONE);
                // Cell edits go to rename with the new text.
                tree.setOnCellEdit((oldName, newName) -> rename((String) newName));
                // Editing a dataset's properties reopens the join dialog for it, under its own
                // parent.
                tree.setOnEditDatasetProperties((dataset, item) -> editJoin(((DatasetInfo) dataset).getParent(), (DatasetInfo) dataset));
                tree.setOnEditRootProperties(dataset -> editRoot());
                outline = null;
            } else {
                tree = null;
                outline = new StyledText(this, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
            }
        }

        void setResolver(SchemaResolver resolver) {
            this.resolver = resolver;
        }

        /**
         * The tree gets the root and is refreshed; the outline is rebuilt from scratch as text.
         */
        void setMapping(SchemaMapping mapping) {
            if (tree != null) {
                tree.setDataset(mapping.getRoot());
                tree.refresh();
            } else {
                // For example, collection 'orders' with field 'id' read from column 'id' of alias
                // 'o' gives 'Documents of orders:' and then '  id  ← o.id'.
                StringBuilder text = new StringBuilder("Documents of " + mapping.getTargetCollection() + ":\n");
                outline(mapping.getRoot(), "  ", text);
                outline.setText(text.toString());
            }
        }

        /**
         * Writes each field as 'name ← alias.column'. Each joined dataset follows as its field
         * name with '{' (or '[ {' for an array), then its contents indented four more spaces, then
         * the matching close.
         */
        private void outline(DatasetInfo dataset, String indent, StringBuilder text) {
            for (QueryMode f : dataset.getFields()) {
                text.append(indent).append(f.getName()).append("  \u2190 ").append(dataset.getAlias()).append('.').append(f.getColumn()).append('\n');
            }
            for (DatasetInfo c : dataset.getChildren()) {
                text.append(indent).append(c.getFieldName()).append(c.isArray() ? ": [ {" : ": {").append('\n');
                outline(c, indent + "    ", text);
                text.append(indent).append(c.isArray() ? "} ]" : "}").append('\n');
            }
        }

        /** Renames the field of the column node being edited. */
        private void rename(String newName) {
            // The node comes from the tree's selection, so only a selected field node is renamed;
            // blank names and other nodes are ignored.
            Object node = tree.treeViewer.getStructuredSelection().getFirstElement();
            if (node instanceof FieldNode && newName != null && !newName.isBlank()) {
                // The handler receives the field, its current name and the new name normalized by
                // FieldNames.
                tree.onValueEdited.accept(((FieldNode) node).getField(), ((FieldNode) node).getText(), FieldNames.normalize(newName));
                refreshViews();
            }
        }
    }

    /** A line that tells whether the results are up to date. */
    static class StatusBanner extends Composite {
        private final Label label;

        StatusBanner(Composite parent) {
            super(parent, SWT.NONE);
            setLayout(new FillLayout());
            label = new Label(this, SWT.NONE);
        }

        /**
         * Shows the text of the given results state; callers set the banner's visibility.
         */
        void setState(ResultsState state) {
            label.setText(state.getText());
        }
    }
}
