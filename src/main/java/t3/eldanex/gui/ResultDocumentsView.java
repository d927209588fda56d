/*
 * Shows query result documents in a three-column tree (key, value, type), adding rows batch by
 * batch and building nested rows only when the user expands them. addDocuments keeps each document
 * in a list in arrival order and adds one top-level row for it. fill stores the value on its item
 * and, for maps and lists, adds one marked placeholder child so the item shows an expander. The
 * Expand listener fillChildren swaps that placeholder for one row per field or element, and nested
 * values get their own placeholder. Clearing or adding documents runs the change listener, and a
 * status label sits under the tree.
 */
package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The documents a query returned, as a tree (key, value, type) that grows while batches come in;
 * a document's fields are made into rows when it is expanded.
 */
public class ResultDocumentsView extends Composite {

    /**
     * Data key under which every item keeps the value it shows; fillChildren reads it back when
     * the item is expanded.
     */
    private static final String VALUE = "value";
    /**
     * Data key that marks the dummy child; fillChildren only builds rows for an item whose single
     * child carries this mark, so each item is filled at most once.
     */
    private static final String PLACEHOLDER = "placeholder";

    private final Tree tree;
    private final Label status;
    /**
     * Kept in the same order as the top-level rows; the list's size after each add gives the row
     * number shown in the key column.
     */
    private final List<Document> documents = new ArrayList<>();
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int panelWeight;
    /**
     * A no-op by default, so clear and addDocuments can run it before any listener is set.
     */
    private Runnable changeListener = () -> { };

    public ResultDocumentsView(Composite parent, int style) {
        super(parent, style);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        tree = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        column("Key", 220);
        column("Value", 380);
        column("Type", 100);
        // Nested rows are made on demand, so a large batch adds only one row per document up
        // front.
        tree.addListener(SWT.Expand, this::fillChildren);

        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    private void column(String text, int width) {
        TreeColumn column = new TreeColumn(tree, SWT.LEFT);
        column.setText(text);
        column.setWidth(width);
    }

    /** Removes the shown documents. */
    public void clear() {
        // The list and the tree are emptied together, so numbering in addDocuments starts again at
        // 1.
        documents.clear();
        tree.removeAll();
        status.setText("");
        changeListener.run();
    }

    /** Adds a batch of documents under the ones shown. */
    public void addDocuments(List<Document> batch) {
        // Redraw stays off while the batch is added; the finally turns it back on even if adding a
        // row throws.
        tree.setRedraw(false);
        try {
            for (Document document : batch) {
                documents.add(document);
                TreeItem item = new TreeItem(tree, SWT.NONE);
                Object id = document.get("_id");
                // The key column is the running number plus the id in short form, for example "(3)
                // ObjectId(\"…\")" for the third document; a document without _id shows just "(3)
                // ".
                item.setText(0, "(" + documents.size() + ") " + (id == null ? "" : shortText(id)));
                item.setText(1, "{ " + document.size() + " fields }");
                item.setText(2, "Document");
                // A Document is a Map, so this gives every document row a placeholder child and
                // makes it expandable.
                fill(item, document);
            }
        } finally {
            tree.setRedraw(true);
        }
        changeListener.run();
    }

    /** Runs whenever documents are added or removed. */
    public void setChangeListener(Runnable listener) {
        changeListener = listener;
    }

    /** The documents shown, in the order they came. */
    public List<Document> getDocuments() {
        // A read-only view of the live list, so documents from later batches show up in it;
        // callers that need a fixed copy must copy it.
        return Collections.unmodifiableList(documents);
    }

    public void setStatus(String text) {
        status.setText(text == null ? "" : text);
        // Lays out only the label again so that a longer text is not cut off at its old width.
        status.getParent().layout(new org.eclipse.swt.widgets.Control[] { status });
    }

    public String getStatus() {
        return status.getText();
    }

    public Tree getTree() {
        return tree;
    }

    /** The share of the results area this view had last (kept with the tab's layout). */
    public void setPanelWeight(int weight) {
        panelWeight = weight;
    }

    public int getPanelWeight() {
        return panelWeight;
    }

    private static void fill(TreeItem item, Object value) {
        item.setData(VALUE, value);
        if (value instanceof Map || value instanceof List) {
            // a placeholder child makes the item expandable; its rows are made on expand
            new TreeItem(item, SWT.NONE).setData(PLACEHOLDER, Boolean.TRUE);
        }
    }

    private void fillChildren(Event event) {
        TreeItem item = (TreeItem) event.item;
        Object value = item.getData(VALUE);
        // Returns for items without the placeholder and for items expanded before, whose real rows
        // already replaced it.
        if (item.getItemCount() != 1 || !Boolean.TRUE.equals(item.getItem(0).getData(PLACEHOLDER))) {
            return;
        }
        // The placeholder is removed before the real rows are added so it does not stay among
        // them.
        item.getItem(0).dispose();
        // Fields appear in the map's own iteration order, keyed by String.valueOf of each key.
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((key, child) -> row(item, String.valueOf(key), child));
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                // Elements are keyed by index, "[0]", "[1]" and so on.
                row(item, "[" + i + "]", list.get(i));
            }
        }
    }

    private static void row(TreeItem parent, String key, Object value) {
        TreeItem item = new TreeItem(parent, SWT.NONE);
        item.setText(0, key);
        item.setText(1, shortText(value));
        item.setText(2, typeName(value));
        // A nested map or list gets its own placeholder, so each deeper level is also built only
        // when expanded.
        fill(item, value);
    }

    /** The value in one short line. */
    public static String shortText(Object value) {
        if (value == null) {
            return "null";
        }
        // A Document is also a Map; both checks give the same "{ n fields }" text.
        if (value instanceof Document) {
            return "{ " + ((Document) value).size() + " fields }";
        }
        if (value instanceof Map) {
            return "{ " + ((Map<?, ?>) value).size() + " fields }";
        }
        if (value instanceof List) {
            return "[ " + ((List<?>) value).size() + " elements ]";
        }
        if (value instanceof ObjectId) {
            // Shown as ObjectId("hex") with the 24-character hex string.
            return "ObjectId(\"" + ((ObjectId) value).toHexString() + "\")";
        }
        if (value instanceof org.bson.types.Binary) {
            return t3.utils.json.TextConverter.scalar(value);
        }
        return String.valueOf(value);
    }

    /**
     * Maps, Documents included, are "Object", lists are "Array", null is "Null", and anything else
     * is its simple class name such as "String" or "Integer".
     */
    static String typeName(Object value) {
        if (value == null) {
            return "Null";
        }
        if (value instanceof Map) {
            return "Object";
        }
        if (value instanceof List) {
            return "Array";
        }
        return value.getClass().getSimpleName();
    }
}
