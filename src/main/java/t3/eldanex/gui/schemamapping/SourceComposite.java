/*
 * Builds the form for choosing a new dataset's source: a table selector, then join controls when
 * the data source has a parent, then a content page made by the given factory. In the join
 * controls, each row pairs a parent column with a column of the chosen table. The current table
 * and the joins list are the shared state. A selector pick, a cell edit, an added join or a new
 * data source each goes through changed(). That method snapshots the table and joins into a
 * SourceSelection and passes it to every registered handler. Handlers get a copy of the joins
 * list, not the live one.
 */
package t3.eldanex.gui.schemamapping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.mapping.ColumnSelection;
import t3.veltavio.SqlTable;

/**
 * Chooses a new dataset's table and, for a joined dataset, the pairs of columns it is joined on;
 * below them the page the content factory makes.
 */
class SourceComposite extends Composite {
    /**
     * Replaced by setDataSource; the join editors and selectColumn read columns from whichever
     * source is current.
     */
    private DataSource source;
    private final ObjectSourceSelector tableSelector;
    private final TableViewer joinViewer;
    private final Composite content;
    /**
     * Live rows of the join viewer. The viewer's input is this same list, so rows added here show
     * after a refresh.
     */
    private final List<ColumnSelection> joins = new ArrayList<>();
    private final List<Consumer<SourceSelection>> handlers = new ArrayList<>();
    /**
     * Null when there is no preset table and the source lists no tables; getSelection then reports
     * no table.
     */
    private SqlTable table;

    SourceComposite(Composite parent, int style, DataSource source, Function<Composite, Composite> contentFactory) {
        super(parent, style);
        this.source = source;
        setLayout(new GridLayout(2, false));
        new Label(this, SWT.NONE).setText("Table:");
        // The preset table wins, then the first listed table, then null. For example, tables [a,
        // b] with no preset select a.
        table = source.presetTable != null ? source.presetTable : source.tables.isEmpty() ? null : source.tables.get(0);
        tableSelector = new ObjectSourceSelector(this, source.tables, table, (Function<Shell, SqlTable>) this::askTable);
        tableSelector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // A pick replaces the table and notifies handlers. Existing join rows keep the table-side
        // columns already chosen.
        tableSelector.setOnSelect(t -> {
            table = (SqlTable) t;
            changed();
        });
        // Only a dataset with a parent gets join controls. Otherwise joinViewer stays null, so
        // selectColumn and column must not be called.
        if (source.parent != null) {
            // Adding rows later leaves source.presetJoins unchanged, but the ColumnSelection
            // objects are the same ones, so editing a row also edits the preset object.
            joins.addAll(source.presetJoins);
            new Label(this, SWT.NONE).setText("Joined on:");
            Button add = new Button(this, SWT.PUSH);
            add.setText("Add join column");
            add.addSelectionListener(new SourceSelectionAdapter(this));
            joinViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
            joinViewer.getTable().setHeaderVisible(true);
            joinViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
            ((GridData) joinViewer.getTable().getLayoutData()).heightHint = 80;
            column(source.parent.getAlias() + " column", new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    return ((ColumnSelection) element).getParentColumn();
                }
            }, true);
            column("equals column", new SelectColumnLabelProvider(this), false);
            joinViewer.setContentProvider(ArrayContentProvider.getInstance());
            joinViewer.setInput(joins);
        } else {
            joinViewer = null;
        }
        // Created last, so the grid puts the content page below the join controls.
        content = contentFactory.apply(this);
        // The cast assumes the factory returns a Content whenever an array source is preset.
        if (source.presetArray) {
            ((Content) content).setSourceMode(ItemHelper.ARRAY);
        }
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
    }

    /**
     * Adds one editable join column. parentSide decides whether its cells show and edit the parent
     * column or the table column of each ColumnSelection.
     */
    private void column(String title, ColumnLabelProvider labels, boolean parentSide) {
        TableViewerColumn c = new TableViewerColumn(joinViewer, SWT.NONE);
        c.getColumn().setText(title);
        c.getColumn().setWidth(180);
        c.setLabelProvider(labels);
        c.setEditingSupport(new JoinColumnEditing(parentSide));
    }

    /** Chooses a join pair's column from the parent's or the table's columns; a choice is taken at once. */
    private class JoinColumnEditing extends EditingSupport implements ValueSetter {
        private final boolean parentSide;

        JoinColumnEditing(boolean parentSide) {
            super(joinViewer);
            this.parentSide = parentSide;
        }

        private List<String> choices() {
            // The parent side offers the parent's columns. The table side offers the chosen
            // table's columns, or none while no table is chosen.
            return parentSide ? source.parentColumns() : table == null ? List.of() : source.columns(table);
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            // The choices are read again for each edit, so after a new table is picked, its
            // columns show on the next edit.
            ComboBoxCellEditor editor = new ComboBoxCellEditor(joinViewer.getTable(), choices().toArray(new String[0]), SWT.READ_ONLY);
            CCombo combo = (CCombo) editor.getControl();
            // The adapter receives this editor as a ValueSetter, together with the row and the
            // combo.
            combo.addSelectionListener(new ComboSelectionAdapter(this, element, combo));
            return editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected Object getValue(Object element) {
            ColumnSelection s = (ColumnSelection) element;
            // A column that is unset or not among the choices gives indexOf -1, which is clamped
            // to 0. For example, choices [id, name] with column code open on id.
            return Math.max(0, choices().indexOf(parentSide ? s.getParentColumn() : s.getBasePath()));
        }

        @Override
        protected void setValue(Object element, Object value) {
            setValue(element, ((Integer) value).intValue());
            // Refreshes so the row shows the text just chosen.
            joinViewer.refresh();
        }

        @Override
        public void setValue(Object element, int index) {
            // Indices out of range change nothing and notify no one: -1 for no selection, or any
            // index while the choices are empty.
            if (index >= 0 && index < choices().size()) {
                if (parentSide) {
                    ((ColumnSelection) element).setParentColumn(choices().get(index));
                } else {
                    ((ColumnSelection) element).setBasePath(choices().get(index));
                }
                changed();
            }
        }
    }

    private SqlTable askTable(Shell shell) {
        InputDialog d = new InputDialog(shell, "Other Table", "Table name (schema.table):", "", null);
        // Cancel or blank input gives null, meaning no table was added.
        if (d.open() != IDialogConstants.OK_ID || d.getValue().isBlank()) {
            return null;
        }
        String name = d.getValue().trim();
        // Splits at the last dot. For example, sales.eu.orders gives schema sales.eu and table
        // orders, and plain orders gives a null schema.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? new SqlTable(null, name) : new SqlTable(name.substring(0, dot), name.substring(dot + 1));
    }

    /**
     * Swaps the source without rebuilding the selector or the join viewer, then notifies handlers.
     * The table and joins stay as they were.
     */
    void setDataSource(DataSource source) {
        this.source = source;
        changed();
    }

    Composite getContentComposite() {
        return content;
    }

    void addSelectionHandler(Consumer<SourceSelection> handler) {
        handlers.add(handler);
    }

    SourceSelection getSelection() {
        // The joins list is copied, so rows added later do not appear in a selection already
        // handed out. The joined flag follows whether the current source has a parent.
        return new SourceSelection(table, new ArrayList<>(joins), source.parent != null);
    }

    /** Adds a join pair, the parent's column preset to a column of the same name as one of the table's. */
    void selectColumn() {
        // With no table, own is empty, so the new row gets the first parent column and no table
        // column.
        List<String> own = table == null ? List.of() : source.columns(table);
        // Prefers the first parent column whose name is also a column of the table. For example,
        // parent [id, name] and table [code, name] give name. With no match it takes the first
        // parent column, or null when the parent has none.
        String parentColumn = source.parentColumns().stream().filter(own::contains).findFirst()
                .orElse(source.parentColumns().isEmpty() ? null : source.parentColumns().get(0));
        // The table side is filled only when the names match; otherwise it stays null and the
        // selection stays incomplete until a column is chosen.
        joins.add(new ColumnSelection(parentColumn, own.contains(parentColumn) ? parentColumn : null));
        joinViewer.refresh();
        changed();
    }

    private void changed() {
        SourceSelection selection = getSelection();
        handlers.forEach(h -> h.accept(selection));
    }
}
