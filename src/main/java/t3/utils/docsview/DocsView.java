package t3.utils.docsview;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.AppFeature;
import t3.eldanex.gui.ResultDocumentsView;
import t3.utils.app.styles.StyleProvider;
import t3.utils.connman.Connection;
import t3.utils.tasks.Scheduler;

/**
 * Shows the documents of a {@link Model} as a tree, with a context menu of the commands its
 * {@link ViewOptions} allow.
 */
public class DocsView extends Composite {

    protected final Model model;
    protected final Scheduler scheduler;
    protected final Connection connection;
    private final AppFeature feature;
    private final ResultDocumentsView documents;

    public DocsView(Composite parent, Model model, Scheduler scheduler, Connection connection, StyleProvider styles, AppFeature feature) {
        super(parent, SWT.NONE);
        this.model = model;
        this.scheduler = scheduler;
        this.connection = connection;
        this.feature = feature;
        setLayout(new FillLayout());
        documents = new ResultDocumentsView(this, SWT.NONE);
        documents.getTree().setFont(styles.getValueFont());
        model.addListener(() -> {
            if (!isDisposed()) {
                showModel();
            }
        });
        Menu menu = new Menu(documents.getTree());
        documents.getTree().setMenu(menu);
        menu.addListener(SWT.Show, e -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            populateMenu(menu, new ViewOptions(true));
        });
        initialize();
    }

    /** Shows the model's documents as the view opens. */
    protected void initialize() {
        showModel();
    }

    private void showModel() {
        documents.clear();
        documents.addDocuments(model.getDocuments());
        documents.setStatus(model.getDocuments().size() + " documents");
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
        add(menu, options.getOption1(), "Copy Value", () -> copy(selectedColumn(1)));
        add(menu, options.getOption2(), "Copy Document", () -> copy(selectedDocuments()));
        add(menu, options.getOption3(), "Copy All Documents", () -> copy(model.getDocuments().stream().map(Document::toJson).collect(Collectors.joining("\n"))));
        add(menu, options.getOption4(), "Expand All", () -> expand(tree.getItems(), true));
        add(menu, options.getOption5(), "Collapse All", () -> expand(tree.getItems(), false));
        add(menu, options.getOption6(), "Select All", tree::selectAll);
        add(menu, options.getOption7(), "Show Types", () -> toggleTypes(tree));
        add(menu, options.getOption8(), "Refresh", this::showModel);
    }

    private static void add(Menu menu, boolean shown, String text, Runnable action) {
        if (shown) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(text);
            item.addListener(SWT.Selection, e -> action.run());
        }
    }

    private String selectedColumn(int column) {
        TreeItem[] selection = documents.getTree().getSelection();
        return selection.length == 0 ? "" : selection[0].getText(column);
    }

    private String selectedDocuments() {
        List<Document> all = model.getDocuments();
        return java.util.Arrays.stream(documents.getTree().getSelection())
                .filter(item -> item.getParentItem() == null)
                .map(item -> all.get(documents.getTree().indexOf(item)).toJson())
                .collect(Collectors.joining("\n"));
    }

    private void copy(String text) {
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
        types.setWidth(types.getWidth() == 0 ? 100 : 0);
    }
}
