/*
 * Shows a list of documents in one of three controls stacked in the same place, the result tree, a
 * table or read-only JSON text, with one visible at a time. The model's documents fill the tree,
 * and each style change or change to the tree rebuilds the table or text from the tree's current
 * documents. The context menu is rebuilt each time it opens. Editing commands appear only once a
 * source is set; each opens a dialog, runs a DocumentEdits call on the scheduler, then reloads the
 * source on the UI thread. The table column under the last mouse-down is kept, so that table
 * commands act on that cell.
 */
package t3.utils.docsview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import com.mongodb.client.MongoCollection;

import app.export.dialog.ExportDialog;
import app.export.dialog.ExportSettings;
import app.utils.AppFeature;
import app.utils.export.QueryType;
import t3.app.settings.DocsViewOptions;
import t3.eldanex.gui.ResultDocumentsView;
import t3.history.HistoryRecorder;
import t3.utils.app.styles.StyleProvider;
import t3.utils.connman.Connection;
import t3.utils.data.source.DocumentSource;
import t3.utils.docsview.dialogs.AddColumnDialog;
import t3.utils.docsview.dialogs.AddElementDialog;
import t3.utils.docsview.dialogs.AddFieldValueDialog;
import t3.utils.docsview.dialogs.DeleteDocumentsDialog;
import t3.utils.docsview.dialogs.FieldDialogBuilder;
import t3.utils.docsview.dialogs.FieldValueDialog;
import t3.utils.docsview.dialogs.QueryMode;
import t3.utils.docsview.dialogs.RemoveElementDialog;
import t3.utils.docsview.dialogs.RemoveFieldDialog;
import t3.utils.docsview.dialogs.RemoveScope;
import t3.utils.docsview.dialogs.RenameFieldDialog;
import t3.utils.docsview.fields.ValueEditor;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.json.DocumentConverter;
import t3.utils.json.JsonValidator;
import t3.utils.json.TextConverter;
import t3.utils.printer.PrinterFactory;
import t3.utils.settings.Settings;
import t3.utils.settings.SettingsNode;
import t3.utils.tasks.Scheduler;
import utils.document.ContainerNode;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;
import utils.document.FieldType;

/**
 * Shows the documents of a {@link Model} as a tree, a table or JSON text ({@link DocsViewStyle}),
 * with a context menu of the commands its {@link ViewOptions} allow. Given a {@link DocumentSource}, the editing commands change the
 * source's documents on the server and read them again.
 */
public class DocsView extends Composite {

    protected final Model model;
    protected final Scheduler scheduler;
    protected final Connection connection;
    private final AppFeature feature;
    private final ResultDocumentsView documents;
    private final Table table;
    private final StyledText json;
    private DocsViewStyle style = DocsViewStyle.DEFAULT;
    /** The table's column under the last click. */
    private int tableColumn;
    /**
     * Null until setSource; while null the menu has no editing commands and refresh shows the
     * model again.
     */
    private DocumentSource source;
    private final Settings settings;
    /** The bar above the documents of a view that keeps its own documents (the second constructor); null in the others. */
    protected ToolBar toolBar;

    public DocsView(Composite parent, Model model, Scheduler scheduler, Connection connection, StyleProvider styles, AppFeature feature) {
        // Uses no SWT style bits and the shared settings instance.
        this(parent, SWT.NONE, model, scheduler, connection, styles, feature, Settings.instance());
    }

    /**
     * A view of its own documents in the style, with a bar to find values and export them; given a
     * source (which may be null), the editing commands change the source's documents.
     */
    public DocsView(Composite parent, DocsViewStyle options, Settings settings, DocumentSource source, int style) {
        // The private constructor builds the tree, table and text first; this one then replaces
        // its FillLayout with a one-column grid so that a bar can sit above the documents.
        this(parent, style, new Model(), new Scheduler(), null, new StyleProvider(), AppFeature.COLLECTION_TAB, settings);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        // Moved first among the children, so the grid places the bar above the documents.
        toolBar.moveAbove(documents);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        documents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createFindItem(toolBar);
        ToolItem export = new ToolItem(toolBar, SWT.PUSH);
        export.setText("Export...");
        // With no selected rows (always the case in JSON style, where selectedDocumentList is
        // empty) every shown document is exported.
        export.addListener(SWT.Selection, e -> exportDocuments(selectedDocumentList().isEmpty() ? QueryType.ALL : QueryType.SELECTION));
        if (source != null) {
            setSource(source);
        }
        // Set last, after the layout exists, so that the control for the chosen style is the one
        // shown.
        setViewStyle(options);
    }

    private DocsView(Composite parent, int swtStyle, Model model, Scheduler scheduler, Connection connection, StyleProvider styles,
            AppFeature feature, Settings settings) {
        super(parent, swtStyle);
        this.settings = settings;
        this.model = model;
        this.scheduler = scheduler;
        this.connection = connection;
        this.feature = feature;
        setLayout(new FillLayout());
        // Built before the table and the text, which are its children.
        documents = new ResultDocumentsView(this, SWT.NONE);
        documents.getTree().setFont(styles.getValueFont());
        // the table and the JSON text take the tree's place above the status line
        table = new Table(documents, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setFont(styles.getValueFont());
        table.addListener(SWT.MouseDown, e -> {
            // Adds the horizontal scroll offset so x is measured from the first column, then picks
            // the column whose span holds it; with widths 160 and 160, x = 200 gives column 1. A
            // click to the right of the last column leaves tableColumn as it was.
            int x = e.x + (table.getHorizontalBar() == null ? 0 : table.getHorizontalBar().getSelection());
            for (int i = 0, left = 0; i < table.getColumnCount(); left += table.getColumn(i++).getWidth()) {
                if (x >= left && x < left + table.getColumn(i).getWidth()) {
                    tableColumn = i;
                }
            }
        });
        json = new StyledText(documents, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        json.setFont(styles.getValueFont());
        // The table and the text start hidden and excluded from the layout, so the tree shows
        // first; showStyle flips visibility and exclusion together.
        for (Control control : new Control[] { table, json }) {
            control.moveAbove(documents.getTree());
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
            data.exclude = true;
            control.setLayoutData(data);
            control.setVisible(false);
        }
        // Whenever the tree's documents change, the table or text is rebuilt for the current
        // style.
        documents.setChangeListener(this::showStyle);
        model.addListener(() -> {
            // The model can notify after the view is closed, when its widgets can no longer be
            // used.
            if (!isDisposed()) {
                showModel();
            }
        });
        Menu menu = new Menu(documents.getTree());
        documents.getTree().setMenu(menu);
        table.setMenu(menu);
        json.setMenu(menu);
        // The items are disposed and made again on each show, so their enabled state follows the
        // current selection and source; one menu serves all three controls.
        menu.addListener(SWT.Show, e -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            populateMenu(menu, new ViewOptions(true));
        });
        // initialize can be overridden and runs from within this constructor, so an override runs
        // before any fields of a subclass are assigned.
        initialize();
    }

    /** Shows the model's documents as the view opens. */
    protected void initialize() {
        showModel();
    }

    private void showModel() {
        // Cleared first, so the model's list replaces the shown documents rather than adding to
        // them.
        documents.clear();
        documents.addDocuments(model.getDocuments());
        documents.setStatus(model.getDocuments().size() + " documents");
    }

    /** The documents can be edited in the source's collection; they are read again after each edit. */
    public void setSource(DocumentSource source) {
        this.source = source;
    }

    /**
     * The collection history choices of an edit's dialog: offered where the view knows its
     * connection; changed and deleted documents are recorded unless the dialog's choice says not.
     */
    private DocsViewOptions historyOptions() {
        DocsViewOptions options = new DocsViewOptions(true, connection != null, true);
        options.setUpdateHistory(options.isAvailable());
        options.setDeleteHistory(options.isAvailable());
        return options;
    }

    /** Adds the item that selects the documents holding a value (asked for) to the bar. */
    public ToolItem createFindItem(ToolBar parentToolbar) {
        ToolItem item = new ToolItem(parentToolbar, SWT.PUSH);
        item.setText("Find");
        item.addListener(SWT.Selection, e -> {
            // The last search is kept under "find" in the DocsView settings section and offered as
            // the starting text.
            SettingsNode section = settings.getSection("DocsView");
            String last = section.getString("find");
            InputDialog dialog = new InputDialog(getShell(), "Find", "Select the documents holding the value:", last == null ? "" : last, null);
            // An empty search is neither run nor saved.
            if (dialog.open() == Window.OK && !dialog.getValue().isEmpty()) {
                section.setString("find", dialog.getValue());
                find(dialog.getValue());
            }
        });
        return item;
    }

    /** Selects the documents with a value whose text holds the given text (ignoring case). */
    void find(String text) {
        List<Document> shown = documents.getDocuments();
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < shown.size(); i++) {
            // Each document matches if any nested value holds the text in lower case; "ABC" finds
            // a value "xabcx".
            if (holds(shown.get(i), text.toLowerCase())) {
                found.add(i);
            }
        }
        // The found positions index both the tree's top items and the table's rows, which line up
        // because both are built from the same document list in its order.
        documents.getTree().setSelection(found.stream().map(documents.getTree()::getItem).toArray(TreeItem[]::new));
        table.setSelection(found.stream().mapToInt(Integer::intValue).toArray());
        setStatus(found.size() + " of " + shown.size() + " documents hold '" + text + "'");
    }

    /**
     * Maps are searched by their values only, not their keys; lists by their elements; anything
     * else by String.valueOf, so a null value matches "null".
     */
    private static boolean holds(Object value, String text) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).values().stream().anyMatch(v -> holds(v, text));
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().anyMatch(v -> holds(v, text));
        }
        return String.valueOf(value).toLowerCase().contains(text);
    }

    /** Exports the shown (or the selected) documents as CSV through the export dialog. */
    public void exportDocuments(QueryType type) {
        List<Document> rows = type == QueryType.SELECTION ? selectedDocumentList() : documents.getDocuments();
        if (rows.isEmpty()) {
            MessageBoxes.showInfo(getShell(), "Export", "There are no documents to export.");
            return;
        }
        // A one-element array lets the anonymous dialog pass its settings out; buildSettings runs
        // before super.okPressed, while the dialog is still open.
        ExportSettings[] chosen = { null };
        // The dialog is offered the top-level keys of the documents being exported, in the order
        // they first appear.
        ExportDialog dialog = new ExportDialog(getShell(), tableKeys(rows)) {
            @Override
            protected void okPressed() {
                chosen[0] = buildSettings();
                super.okPressed();
            }
        };
        if (dialog.open() == Window.OK) {
            try {
                chosen[0].export(rows);
            } catch (IOException e) {
                MessageBoxes.showError(getShell(), "Export", "The documents could not be written.", e);
            }
        }
    }

    public DocumentSource getSource() {
        return source;
    }

    /** The tree of documents (filled batch by batch by views that read the documents themselves). */
    public ResultDocumentsView getDocumentsView() {
        return documents;
    }

    public DocsViewStyle getViewStyle() {
        return style;
    }

    /** Shows the documents in the style. */
    public void setViewStyle(DocsViewStyle style) {
        this.style = style;
        showStyle();
    }

    private void showStyle() {
        // Runs from the tree's change listener as well, which can fire after the view is closed.
        if (isDisposed()) {
            return;
        }
        List<Document> shown = documents.getDocuments();
        if (style == DocsViewStyle.TABLE) {
            fillTable(shown);
        } else if (style == DocsViewStyle.JSON) {
            TextConverter converter = new TextConverter();
            json.setText(shown.stream().map(d -> converter.print(DocumentConverter.fromDocument(d), PrinterFactory.createIndentingPrinter()))
                    .collect(Collectors.joining("\n")));
        }
        // TABLE and JSON have their own controls; every other style shows the tree.
        Control shownControl = style == DocsViewStyle.TABLE ? table : style == DocsViewStyle.JSON ? json : documents.getTree();
        // The controls are swapped and laid out again only when the wanted one is hidden; the
        // table or text content is refreshed on every call.
        if (!shownControl.getVisible()) {
            for (Control control : new Control[] { documents.getTree(), table, json }) {
                control.setVisible(control == shownControl);
                ((GridData) control.getLayoutData()).exclude = control != shownControl;
            }
            documents.layout();
        }
    }

    /** A column per top-level field (in the order they first come), a row per document. */
    private void fillTable(List<Document> shown) {
        // Drawing is off while rows and columns are rebuilt; the old columns are disposed because
        // the set of keys can change.
        table.setRedraw(false);
        table.removeAll();
        for (TableColumn column : table.getColumns()) {
            column.dispose();
        }
        List<String> keys = tableKeys(shown);
        for (String key : keys) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(key);
            column.setWidth(160);
        }
        for (Document document : shown) {
            TableItem item = new TableItem(table, SWT.NONE);
            for (int i = 0; i < keys.size(); i++) {
                // A missing key gives an empty cell; a key that is present goes through shortText,
                // even when its value is null.
                item.setText(i, document.containsKey(keys.get(i)) ? ResultDocumentsView.shortText(document.get(keys.get(i))) : "");
            }
        }
        table.setRedraw(true);
    }

    private static List<String> tableKeys(List<Document> shown) {
        List<String> keys = new ArrayList<>();
        // Keys in first-seen order: documents {a, b} and {b, c} give a, b, c.
        shown.forEach(document -> document.keySet().stream().filter(key -> !keys.contains(key)).forEach(keys::add));
        return keys;
    }

    /** The line under the documents. */
    public void setStatus(String text) {
        documents.setStatus(text);
    }

    /** The licence feature of the screen the view belongs to. */
    public AppFeature getFeature() {
        return feature;
    }

    public Tree getTree() {
        return documents.getTree();
    }

    /** Called when the view's tab is brought to front: its documents get the focus. */
    public void onActivated() {
        documents.getTree().setFocus();
    }

    /** Adds the commands the options allow to the context menu. */
    protected void populateMenu(Menu menu, ViewOptions options) {
        Tree tree = documents.getTree();
        // One radio item per style, with the current one checked; SWT sends Selection both to the
        // item losing the check and to the one gaining it, so only the checked item acts.
        for (DocsViewStyle shown : DocsViewStyle.values()) {
            MenuItem item = new MenuItem(menu, SWT.RADIO);
            item.setText(shown.getLabel());
            item.setSelection(shown == style);
            item.addListener(SWT.Selection, e -> {
                if (item.getSelection()) {
                    setViewStyle(shown);
                }
            });
        }
        new MenuItem(menu, SWT.SEPARATOR);
        // In the tree this copies column 1 of the first selected item; in the table, the
        // remembered column of the first selected row.
        add(menu, options.getOption1(), "Copy Value", () -> copy(selectedColumn(1)));
        add(menu, options.getOption2(), "Copy Document", () -> copy(selectedDocuments()));
        add(menu, options.getOption3(), "Copy All Documents", () -> copy(documents.getDocuments().stream().map(Document::toJson).collect(Collectors.joining("\n"))));
        add(menu, options.getOption4(), "Expand All", () -> expand(tree.getItems(), true));
        add(menu, options.getOption5(), "Collapse All", () -> expand(tree.getItems(), false));
        add(menu, options.getOption6(), "Select All", () -> {
            tree.selectAll();
            table.selectAll();
        });
        add(menu, options.getOption7(), "Show Types", () -> toggleTypes(tree));
        add(menu, options.getOption8(), "Refresh", this::refresh);
        // Without a source the menu ends after the view commands.
        if (source == null) {
            return;
        }
        Field field = selectedField();
        // A field can be renamed or removed only if it has a String name (not an array element)
        // and is not the top-level _id; a nested field such as a._id is allowed.
        boolean named = field != null && !field.path.isEmpty() && field.name() instanceof String && !"_id".equals(dotted(field.path));
        if (options.getOption9()) {
            new MenuItem(menu, SWT.SEPARATOR);
            // Editing is offered for any field except the document itself (empty path) and the
            // top-level _id.
            add(menu, true, field != null && !field.path.isEmpty() && !"_id".equals(dotted(field.path)), "Edit Value...", () -> editValue(field));
            add(menu, true, named, "Rename Field...", () -> renameField(field));
            add(menu, true, named, "Remove Field...", () -> removeField(field));
            // Only array elements, whose last path segment is an Integer index, can be removed as
            // elements.
            add(menu, true, field != null && field.name() instanceof Integer, "Remove Element...", () -> removeElement(field));
        }
        if (options.getOption10()) {
            new MenuItem(menu, SWT.SEPARATOR);
            // The new field goes into the selected value if it is an object, else into the object
            // holding it; selecting the document itself targets the document.
            Field object = field == null ? null : field.value instanceof Map ? field : field.parent();
            add(menu, true, object != null && object.value instanceof Map, "Add Field/Value...", () -> addFieldValue(object));
            // Likewise for arrays: selecting an element of tags adds to tags.
            Field array = field == null ? null : field.value instanceof List ? field : field.parent();
            add(menu, true, array != null && array.value instanceof List, "Add Element...", () -> addElement(array));
            add(menu, true, true, "Add Column...", this::addColumn);
        }
        if (options.getOption11()) {
            new MenuItem(menu, SWT.SEPARATOR);
            add(menu, true, true, "Delete Documents...", this::deleteDocuments);
        }
    }

    /**
     * Items added through this overload are always enabled.
     */
    private static void add(Menu menu, boolean shown, String text, Runnable action) {
        add(menu, shown, true, text, action);
    }

    private static void add(Menu menu, boolean shown, boolean enabled, String text, Runnable action) {
        // An item the options do not allow is not made at all, rather than shown disabled.
        if (shown) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(text);
            item.setEnabled(enabled);
            item.addListener(SWT.Selection, e -> action.run());
        }
    }

    /** Reads the source's documents again (or shows the model's again). */
    public void refresh() {
        if (source != null) {
            source.reload();
        } else {
            showModel();
        }
    }

    /** A field of a shown document: the path to it (field names and array indices) and its value. */
    static final class Field {
        /**
         * The value is read once when the Field is made, so it is a snapshot of the shown
         * document, not of the server's.
         */
        final Document document;
        final List<Object> path;
        final Object value;

        Field(Document document, List<Object> path) {
            this.document = document;
            this.path = path;
            this.value = DocumentEdits.valueAt(document, path);
        }

        Object name() {
            return path.isEmpty() ? null : path.get(path.size() - 1);
        }

        /** The field holding this one, or null for the document. */
        Field parent() {
            // The parent's path is a subList view of this path.
            return path.isEmpty() ? null : new Field(document, path.subList(0, path.size() - 1));
        }

        Object id() {
            return document.get("_id");
        }
    }

    /**
     * The field of the first selected row (in the table, the clicked cell's field, or the document
     * where it has none), or null when none is selected.
     */
    Field selectedField() {
        if (style == DocsViewStyle.TABLE) {
            // Table rows are in the same order as the documents list, so the row index is the
            // document index.
            int row = table.getSelectionIndex();
            if (row < 0) {
                return null;
            }
            Document document = documents.getDocuments().get(row);
            // A remembered column beyond the current columns gives an empty key; unless the
            // document has a field of that name, the Field is the whole document (empty path).
            String key = tableColumn < table.getColumnCount() ? table.getColumn(tableColumn).getText() : "";
            return new Field(document, document.containsKey(key) ? new ArrayList<>(List.of(key)) : new ArrayList<>());
        }
        // Only the TREE style reads the tree selection; every style other than TABLE and TREE
        // gives null here.
        TreeItem[] selection = style == DocsViewStyle.TREE ? documents.getTree().getSelection() : new TreeItem[0];
        if (selection.length == 0) {
            return null;
        }
        List<TreeItem> items = new ArrayList<>();
        // Walks up from the first selected item to its top item, building the chain top first.
        for (TreeItem item = selection[0]; item != null; item = item.getParentItem()) {
            items.add(0, item);
        }
        Document document = documents.getDocuments().get(documents.getTree().indexOf(items.get(0)));
        List<Object> path = new ArrayList<>();
        for (int i = 1; i < items.size(); i++) {
            Object parent = DocumentEdits.valueAt(document, path);
            // Under a list, the child's index among its siblings is the segment; otherwise the
            // item's column 0 text is the field name. The chain document, tags, third element
            // gives the path ["tags", 2].
            path.add(parent instanceof List ? (Object) items.get(i - 1).indexOf(items.get(i)) : items.get(i).getText(0));
        }
        return new Field(document, path);
    }

    private static String dotted(List<Object> path) {
        return DocumentEdits.dotted(path);
    }

    /** The field's document in the program's document tree, named after the collection. */
    private DocumentRoot documentNode(Field field) {
        DocumentRoot root = DocumentConverter.fromDocument(field.document);
        // The root takes the collection's name, to serve as the document's name in the dialogs.
        root.setName(source.getCollection().getNamespace().getCollectionName());
        return root;
    }

    /** The object node at the path in the document tree. */
    private static ContainerNode containerAt(DocumentRoot root, List<Object> path) {
        DocumentNode node = root;
        for (Object segment : path) {
            // Integer segments pick a child by position and String segments by name; the path must
            // end at an object or array, or the cast to ContainerNode throws.
            node = segment instanceof Integer ? (DocumentNode) node.getChildren().get((Integer) segment) : node.getChild((String) segment);
        }
        return (ContainerNode) node;
    }

    private static boolean insideArray(List<Object> path) {
        // Any Integer segment means the path passes through an array element.
        return path.stream().anyMatch(Integer.class::isInstance);
    }

    void editValue(Field field) {
        FieldValueDialog dialog = new FieldValueDialog(getShell(), new TextConverter());
        if (dialog.openForValue(dotted(field.path), field.value) == Window.OK) {
            Object value = dialog.getValue();
            // Value edits record no history.
            change("Edit Value", edits -> edits.setValue(field.id(), field.path, value));
        }
    }

    void renameField(Field field) {
        RenameFieldDialog dialog = new RenameFieldDialog(getShell(), new TextConverter());
        DocsViewOptions history = historyOptions();
        dialog.setOptions(history);
        ContainerNode container = containerAt(documentNode(field), field.parent().path);
        // Inside an array element both of the dialog's flags are passed as false.
        boolean wide = !insideArray(field.path);
        if (dialog.openForField(container, (String) field.name(), field.value, FieldType.of(field.value), wide, wide) == Window.OK) {
            String name = dialog.getFieldName();
            // An empty or unchanged name changes nothing.
            if (name.isEmpty() || name.equals(field.name())) {
                return;
            }
            OperationScope scope = dialog.getScope();
            change("Rename Field", history.isUpdateHistory(), false, edits -> edits.renameField(scope, field.id(), field.path, name));
        }
    }

    void removeField(Field field) {
        RemoveFieldDialog dialog = new FieldDialogBuilder(getShell(), dotted(field.path))
                .withHelpText(source.getFilter().isBlank() ? "{}" : source.getFilter())
                .withSkipLimit(source.getSkip() > 0, source.getLimit() > 0).build();
        DocsViewOptions history = historyOptions();
        dialog.setHistoryOptions(history);
        if (dialog.open() == Window.OK) {
            // The dialog's scope index is taken as a position in RemoveScope's declared order.
            RemoveScope scope = RemoveScope.values()[dialog.getScopeIndex()];
            boolean skip = dialog.isSkipApplied();
            boolean limit = dialog.isLimitApplied();
            change("Remove Field", history.isUpdateHistory(), false, edits -> edits.removeField(scope, field.id(), field.path, skip, limit));
        }
    }

    void removeElement(Field field) {
        String message = "Remove element " + field.name() + " of array '" + dotted(field.parent().path) + "'?";
        DocsViewOptions history = historyOptions();
        if (new RemoveElementDialog(getShell(), message, SWT.ICON_QUESTION, history).open() == Window.OK) {
            // The element is removed by its array's path and its index in that array.
            change("Remove Element", history.isUpdateHistory(), false, edits -> edits.removeElement(field.id(), field.parent().path, (Integer) field.name()));
        }
    }

    void addFieldValue(Field object) {
        AddFieldValueDialog dialog = new AddFieldValueDialog(getShell(), new TextConverter());
        boolean wide = !insideArray(object.path);
        if (dialog.openForDocument(containerAt(documentNode(object), object.path), wide, wide) == Window.OK) {
            String name = dialog.getFieldName();
            Object value = dialog.getValue();
            OperationScope scope = dialog.getScope();
            change("Add Field/Value", edits -> edits.addField(scope, object.id(), object.path, name, value));
        }
    }

    void addElement(Field array) {
        List<?> elements = (List<?>) array.value;
        // The new element's type starts as that of the last element, or STRING for an empty array.
        FieldType type = elements.isEmpty() ? FieldType.STRING : FieldType.of(elements.get(elements.size() - 1));
        DocsViewOptions history = historyOptions();
        AddElementDialog dialog = new AddElementDialog(getShell(), new TextConverter(), type, history);
        if (dialog.openForFieldName(dotted(array.path)) == Window.OK) {
            Object value = dialog.getValue();
            change("Add Element", history.isUpdateHistory(), false, edits -> edits.addElement(array.id(), array.path, value));
        }
    }

    void addColumn() {
        AddColumnDialog dialog = new AddColumnDialog(getShell());
        if (dialog.open() == Window.OK) {
            String name = dialog.getFieldName().trim();
            // Rejects an empty name, a dotted name such as "a.b", and a name starting with "$".
            if (name.isEmpty() || name.contains(".") || name.startsWith("$")) {
                MessageBoxes.showError(getShell(), "Add Column", "'" + name + "' is not a field name.");
                return;
            }
            // The new field gets the default value of the chosen type.
            Object value = ValueEditor.defaultValue(dialog.getFieldType());
            change("Add Column", edits -> edits.addColumn(name, value));
        }
    }

    void deleteDocuments() {
        DocsViewOptions history = historyOptions();
        DeleteDocumentsDialog dialog = new DeleteDocumentsDialog(getShell(), new JsonValidator(), history);
        dialog.setSearchQuery(source.getFilter().isBlank() ? "{}" : source.getFilter());
        // When rows are selected, the dialog starts in selection mode with the query {_id: {$in:
        // [...]}} over their ids.
        List<Object> ids = selectedDocumentList().stream().map(document -> document.get("_id")).collect(Collectors.toList());
        if (!ids.isEmpty()) {
            dialog.setSelectionQuery(new TextConverter().toDisplayString(new Document("_id", new Document("$in", ids))));
            dialog.setQueryMode(QueryMode.SELECTION);
        }
        if (dialog.open() == Window.OK) {
            String query = dialog.getQueryText();
            // Deleting records no updates, only the deleted documents, and only if the dialog's
            // choice says so.
            change("Delete Documents", false, history.isDeleteHistory(), edits -> edits.deleteDocuments(query));
        }
    }

    /** The documents of the selected rows, each once. */
    protected List<Document> selectedDocumentList() {
        if (style == DocsViewStyle.TABLE) {
            return Arrays.stream(table.getSelectionIndices()).mapToObj(documents.getDocuments()::get).collect(Collectors.toList());
        }
        if (style == DocsViewStyle.JSON) {
            // The JSON text has no row selection.
            return List.of();
        }
        // Each selected item maps to its top-level document, and distinct drops repeats when
        // several fields of one document are selected.
        return Arrays.stream(documents.getTree().getSelection()).map(this::documentOf).distinct().collect(Collectors.toList());
    }

    private Document documentOf(TreeItem item) {
        while (item.getParentItem() != null) {
            item = item.getParentItem();
        }
        return documents.getDocuments().get(documents.getTree().indexOf(item));
    }

    /**
     * Runs the change on the source's collection and current query off the UI thread, then reads
     * the documents again (or shows why it failed).
     */
    private void change(String title, Function<DocumentEdits, Long> change) {
        change(title, false, false, change);
    }

    /** {@link #change(String, Function)}, recording the updated or deleted documents in the collection history. */
    private void change(String title, boolean recordUpdates, boolean recordDeletes, Function<DocumentEdits, Long> change) {
        // The collection is wrapped for history only when something is to be recorded.
        MongoCollection<Document> collection = recordUpdates || recordDeletes
                ? HistoryRecorder.recording(source.getCollection(), connection.getId(), title, recordUpdates, recordDeletes)
                : source.getCollection();
        // Built here on the UI thread, so the edit uses the filter, skip and limit as they are
        // now, even if the source changes while it runs.
        DocumentEdits edits = new DocumentEdits(collection, source.getFilter(), source.getSkip(), source.getLimit());
        // Taken now because the task runs off the UI thread, and the reload or error box must be
        // posted back to this display.
        Display display = getDisplay();
        scheduler.execute(title, () -> {
            try {
                // The count the edit returns is not used.
                change.apply(edits);
                display.asyncExec(() -> {
                    if (!isDisposed()) {
                        source.reload();
                    }
                });
            } catch (RuntimeException e) {
                // A message box is parented to the shell only while the view is still open.
                display.asyncExec(() -> MessageBoxes.showError(isDisposed() ? null : getShell(), title, e.getMessage()));
            }
        });
    }

    private String selectedColumn(int column) {
        if (style == DocsViewStyle.TABLE) {
            TableItem[] rows = table.getSelection();
            // An empty string when no row is selected or the remembered column no longer exists.
            return rows.length == 0 || tableColumn >= table.getColumnCount() ? "" : rows[0].getText(tableColumn);
        }
        TreeItem[] selection = documents.getTree().getSelection();
        return selection.length == 0 ? "" : selection[0].getText(column);
    }

    private String selectedDocuments() {
        // Outside the tree this copies the selected table rows (nothing in JSON); in the tree only
        // selected top-level items count, not selected fields.
        if (style != DocsViewStyle.TREE) {
            return selectedDocumentList().stream().map(Document::toJson).collect(Collectors.joining("\n"));
        }
        List<Document> all = documents.getDocuments();
        return java.util.Arrays.stream(documents.getTree().getSelection())
                .filter(item -> item.getParentItem() == null)
                .map(item -> all.get(documents.getTree().indexOf(item)).toJson())
                .collect(Collectors.joining("\n"));
    }

    private void copy(String text) {
        // An empty text leaves the clipboard as it is, so copying an empty selection does not
        // clear it.
        if (text.isEmpty()) {
            return;
        }
        Clipboard clipboard = new Clipboard(getDisplay());
        try {
            clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        } finally {
            clipboard.dispose();
        }
    }

    private static void expand(TreeItem[] items, boolean expanded) {
        for (TreeItem item : items) {
            // An Expand event is sent first so that listeners filling child items on demand run
            // before the item opens; only the items passed in are expanded, with no recursion.
            if (expanded && item.getItemCount() > 0) {
                org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
                event.item = item;
                item.getParent().notifyListeners(SWT.Expand, event);
            }
            item.setExpanded(expanded);
        }
    }

    private static void toggleTypes(Tree tree) {
        TreeColumn types = tree.getColumn(2);
        // Shows or hides the types column by toggling its width between 0 and 100.
        types.setWidth(types.getWidth() == 0 ? 100 : 0);
    }
}
