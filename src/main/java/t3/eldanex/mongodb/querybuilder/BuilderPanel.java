package t3.eldanex.mongodb.querybuilder;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.JsonFormatter;
import app.utils.TriState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.TriStateCheckbox;

/**
 * A section's list of rows with its add buttons. The section's text is the JSON of its rows'
 * entries; it is empty while the section has no complete rows or is switched off.
 */
public abstract class BuilderPanel extends Composite {
    /**
     * Only the outermost section has a listener; nested query groups get null and pass their
     * changes up.
     */
    protected final ChangeListener listener;
    protected final TriStateCheckbox toggle;
    private final List<QueryItem> items = new ArrayList<>();
    private final Composite rows;
    protected final Composite buttons;
    /**
     * A switched-off section keeps its rows but disables them, and its text is empty.
     */
    private boolean included = true;

    protected BuilderPanel(Composite parent, ChangeListener listener, TriStateCheckbox toggle) {
        super(parent, SWT.NONE);
        this.listener = listener;
        this.toggle = toggle;
        setLayout(GridLayoutFactory.create().setNumColumns(1).setMarginSize(0, 0).setSpacing(2, 2).build());
        rows = new Composite(this, SWT.NONE);
        rows.setLayout(GridLayoutFactory.create().setNumColumns(1).setMarginSize(0, 0).setSpacing(2, 2).build());
        rows.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        // Buttons sit below the rows, so new rows appear above them.
        buttons = new Composite(this, SWT.NONE);
        // the buttons wrap to the section's width
        RowLayout wrapping = new RowLayout(SWT.HORIZONTAL);
        wrapping.marginLeft = wrapping.marginTop = wrapping.marginRight = wrapping.marginBottom = 0;
        buttons.setLayout(wrapping);
        GridData buttonsData = GridDataBuilder.createFill().setGrab(true, false).build();
        // A width hint of 1 with the fill grab keeps the buttons from widening the section; they
        // take its width and wrap.
        buttonsData.widthHint = 1;
        buttons.setLayoutData(buttonsData);
    }

    protected Button addButton(String text, Runnable action) {
        Button b = new Button(buttons, SWT.PUSH);
        b.setText(text);
        b.addListener(SWT.Selection, e -> action.run());
        return b;
    }

    /**
     * The live list, in the same order as the row composites under rows.
     */
    public List<QueryItem> getItems() {
        return items;
    }

    /**
     * Adds the row and builds its controls in a row composite of the given column count. A row the
     * user adds (notify) switches the section back on and is reported; loaded rows are not.
     */
    protected <T extends QueryItem> T addItem(T item, int columns, boolean notify) {
        // Each item gets its own composite, added in step with items, so removeItem can find it by
        // index.
        Composite row = new Composite(rows, SWT.NONE);
        row.setLayout(GridLayoutFactory.create().setNumColumns(columns).setMarginSize(0, 0).build());
        row.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        items.add(item);
        item.createControls(this, row);
        // A row the user adds to a switched-off section would be left out of getText, so the
        // toggle and the section are switched back on first.
        if (notify && toggle != null && toggle.getState() == TriState.FALSE) {
            toggle.setState(TriState.TRUE);
            setIncluded(true);
        }
        // Rows loaded into a switched-off section start disabled like the rest.
        if (!included) item.disable();
        if (notify) {
            relabel();
            changed();
        }
        return item;
    }

    void removeItem(QueryItem item) {
        int index = items.indexOf(item);
        // Items not in this section are ignored.
        if (index < 0) return;
        items.remove(index);
        // The composite at the item's index is its row, since both lists grow together.
        rows.getChildren()[index].dispose();
        relabel();
        changed();
    }

    /** Row labels that depend on the position, such as Where/And. */
    protected void relabel() {
    }

    /**
     * Neither relabels nor tells the listener; finishBuild does the relabelling after loading.
     */
    public void clear() {
        items.clear();
        for (Control c : rows.getChildren()) c.dispose();
        layout(true, true);
    }

    /**
     * Only switches the rows' controls; the listener is not told.
     */
    public void setIncluded(boolean included) {
        this.included = included;
        for (QueryItem item : items) {
            if (included) item.enable();
            else item.disable();
        }
    }

    public boolean isIncluded() {
        return included;
    }

    /** The outermost panel of this section. */
    public BuilderPanel getRoot() {
        return this;
    }

    /** Lays the section out again and tells the listener. */
    public void refresh() {
        changed();
    }

    protected void changed() {
        // Does nothing once the panel is disposed.
        if (isDisposed()) return;
        // Lays out from the root so a nested group's new height reaches the outer section.
        getRoot().layout(true, true);
        if (listener != null) listener.changed();
    }

    /** Called after rows were loaded from a query. */
    public void finishBuild() {
        relabel();
        layout(true, true);
    }

    /** The section's document; empty when no row is complete. */
    public abstract Document toDocument();

    public String getText() {
        if (!included) return "";
        Document document = toDocument();
        // Example: a switched-off section gives "" even when its rows are complete.
        return document.isEmpty() ? "" : JsonFormatter.toJson(document);
    }

    /** Merges single-field entries; a field given twice keeps the later entry. */
    protected Document merged() {
        Document document = new Document();
        for (QueryItem item : items) {
            Object entry = item.toEntry();
            // Null entries from incomplete rows are skipped. Example: {a: 1} then {a: 0} gives {a:
            // 0}.
            if (entry instanceof Document) document.putAll((Document) entry);
        }
        return document;
    }
}
