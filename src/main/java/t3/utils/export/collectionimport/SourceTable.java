/*
 * Shows a list of import sources in an SWT table through a JFace TableViewer, one row per
 * ImportSourceEntry, with the Database and Collection cells edited as text and the insertion mode
 * picked from a read-only combo. Every edit writes straight into its entry, repaints that row and
 * runs the onChange callback. The Delete key only runs onRemove and leaves the list change to the
 * caller. The viewer's input is the list passed in, so after the caller adds or removes entries it
 * must call refresh for the rows to follow.
 */
package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

import app.utils.export.DocumentCopyMode;

/**
 * The sources of the JSON import tab, one row each: the source, its target database and collection
 * and its insertion mode (the last three edited in place), and how many of its fields are masked.
 * The Delete key removes the selected sources.
 */
final class SourceTable extends Composite {

    /**
     * The caller's list, shared rather than copied; the rows are built from it and getRowCount
     * counts it.
     */
    private final List<ImportSourceEntry> sources;
    private final Runnable onChange;
    private final TableViewer viewer;

    SourceTable(Composite parent, List<ImportSourceEntry> sources, Runnable onChange, Runnable onRemove) {
        super(parent, SWT.NONE);
        this.sources = sources;
        this.onChange = onChange;
        setLayout(new FillLayout());
        // MULTI lets several rows be selected at once, which is why getSelectedIndices returns a
        // list and Delete can act on more than one source.
        Table table = new Table(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // The listener reacts to no key but Delete and removes nothing itself; the owner of
        // onRemove decides what goes and then refreshes.
        table.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.DEL) {
                onRemove.run();
            }
        });
        viewer = new TableViewer(table);
        // ArrayContentProvider turns the list into rows in list order, so after a refresh row i
        // shows sources.get(i).
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // A null edit function gives a column with no text editor; the Source column stays
        // read-only, and the mode column gets its combo editor on the next lines instead.
        column("Source", 300, e -> e.getSource().toString(), null);
        column("Database", 140, ImportSourceEntry::getDatabase, ImportSourceEntry::setDatabase);
        column("Collection", 140, ImportSourceEntry::getCollection, ImportSourceEntry::setCollection);
        TableViewerColumn mode = column("Insertion mode", 260, e -> e.getMode().toLongDescription(), null);
        mode.setEditingSupport(new ModeEditing());
        // An entry whose masking item has no settings yet shows 0 masked fields rather than
        // failing on the null settings.
        column("Masked fields", 100,
                e -> String.valueOf(e.getMaskingItem().getSettings() == null ? 0 : e.getMaskingItem().getSettings().getMaskedCount()), null);
        // The input is set only after all five columns exist, so each row is first drawn with
        // every label provider in place.
        viewer.setInput(sources);
    }

    /**
     * Builds a left-aligned column labelled by text; when edit is not null it also gets a text
     * editor that starts from the shown text and hands the trimmed result to edit. The column is
     * returned so the caller can attach other editing support, as the mode column does.
     */
    private TableViewerColumn column(String title, int width, Function<ImportSourceEntry, String> text,
            BiConsumer<ImportSourceEntry, String> edit) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((ImportSourceEntry) element);
            }
        });
        if (edit != null) {
            column.setEditingSupport(new EditingSupport(viewer) {
                @Override
                protected CellEditor getCellEditor(Object element) {
                    // A new editor is made for each edit, on the viewer's table.
                    return new TextCellEditor(viewer.getTable());
                }

                @Override
                protected boolean canEdit(Object element) {
                    return true;
                }

                @Override
                protected Object getValue(Object element) {
                    // The editor starts from the same text the cell shows, e.g. "shop" for a
                    // database named shop.
                    return text.apply((ImportSourceEntry) element);
                }

                @Override
                protected void setValue(Object element, Object value) {
                    // The value is trimmed before it is stored, so typing "  users " stores
                    // "users"; changed then repaints the row and notifies the owner.
                    edit.accept((ImportSourceEntry) element, ((String) value).trim());
                    changed(element);
                }
            });
        }
        return column;
    }

    /**
     * Repaints only this element's row (null properties means every label) and then runs onChange,
     * so the owner sees the entry already updated.
     */
    private void changed(Object element) {
        viewer.update(element, null);
        onChange.run();
    }

    /** The insertion mode, chosen from the modes there are. */
    private final class ModeEditing extends EditingSupport {

        /**
         * Read once, so the combo's item i and modes[i] always name the same mode; getCellEditor
         * and setValue both rely on this array's order.
         */
        private final DocumentCopyMode[] modes = DocumentCopyMode.values();

        ModeEditing() {
            super(viewer);
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            // The items are the modes' long descriptions in enum order; READ_ONLY keeps the user
            // to the listed modes.
            return new ComboBoxCellEditor(viewer.getTable(),
                    Arrays.stream(modes).map(DocumentCopyMode::toLongDescription).toArray(String[]::new), SWT.READ_ONLY);
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected Object getValue(Object element) {
            // The ordinal is the mode's position in values(), which is also its index among the
            // combo items.
            return ((ImportSourceEntry) element).getMode().ordinal();
        }

        @Override
        protected void setValue(Object element, Object value) {
            // ComboBoxCellEditor gives -1 when no item is chosen; the entry is then left as it was
            // and no change is reported.
            if ((Integer) value >= 0) {
                ((ImportSourceEntry) element).setMode(modes[(Integer) value]);
                changed(element);
            }
        }
    }

    /** The indices of the selected sources, in the table's order. */
    List<Integer> getSelectedIndices() {
        // Sorted ascending whatever order the table reports them in, e.g. a selection given as {4,
        // 1} returns [1, 4].
        List<Integer> indices = new ArrayList<>();
        for (int index : viewer.getTable().getSelectionIndices()) {
            indices.add(index);
        }
        indices.sort(null);
        return indices;
    }

    void select(int index) {
        // Selecting on the SWT table alone fires no selection event; setting the viewer's own
        // selection back on it makes the viewer notify its selection listeners.
        viewer.getTable().setSelection(index);
        viewer.setSelection(viewer.getSelection());
    }

    void refresh() {
        // Rereads the shared list, adding or dropping rows after the caller changed it.
        viewer.refresh();
    }

    void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    int getRowCount() {
        // Counts the list, not the table, so between a list change and refresh the two can differ.
        return sources.size();
    }
}
