package app.utils.tree.view;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.tree.OperationNode;
import app.utils.tree.Operations;
import t3.utils.tree.Operation;

/**
 * The tree of the window's operations, with its context menu and status log. It belongs to the
 * window's operations model and moves into whichever operations tab shows it.
 */
public class OperationTree extends Composite {

    /** The model whose operations are shown; it also selects rows. */
    final Operations selector;
    private final OperationTreeViewer viewer;
    /**
     * Copy-on-write, so a listener added while refresh is running does not disturb the loop.
     */
    private final List<Runnable> refreshListeners = new CopyOnWriteArrayList<>();

    public OperationTree(Composite parent, Operations operations) {
        super(parent, SWT.NONE);
        this.selector = operations;
        setLayout(new FillLayout());
        // SINGLE means at most one row is selected, and the selection accessors below depend on
        // that.
        Tree tree = new Tree(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer = new OperationTreeViewer(tree);
        viewer.setInput(operations);
        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        // The menu is empty until it opens; the listener fills it for the current selection.
        menu.addMenuListener(new ContextMenuListener(this, menu));
    }

    /** The node a row shows, {@code null} for a row of something else. */
    static OperationNode nodeOf(TreeItem item) {
        // Null for a null item as well.
        return item != null && item.getData() instanceof OperationNode ? (OperationNode) item.getData() : null;
    }

    public OperationTreeViewer getViewer() {
        return viewer;
    }

    /** The selected operation, {@code null} when no row is selected. */
    public Operation getOperation() {
        // Only the first element is read; with SINGLE selection there is no other.
        Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        // A selected row whose element is not an Operation also gives null.
        return element instanceof Operation ? (Operation) element : null;
    }

    public boolean isEmpty() {
        return selector.isEmpty();
    }

    /** Whether the operation has a status log to show. */
    public boolean canOpen(Operation operation) {
        // False for null, and for an operation with no messages.
        return operation != null && !operation.getMessages().isEmpty();
    }

    /** Removes every finished operation. */
    public void clear() {
        selector.removeFinished();
    }

    public void remove(Operation operation) {
        selector.remove(operation);
    }

    /** Shows the operations again in full and tells the refresh listeners. */
    public void refresh() {
        // A refresh may arrive after the widget is gone; the viewer must not be touched then.
        if (isDisposed()) {
            return;
        }
        viewer.refresh();
        // Listeners run only after the viewer has shown the new state.
        refreshListeners.forEach(Runnable::run);
    }

    public void addRefreshListener(Runnable listener) {
        refreshListeners.add(listener);
    }

    public void addSelectionListener(SelectionListener listener) {
        viewer.getTree().addSelectionListener(listener);
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    /**
     * Focus listeners go to the inner tree, since that widget, not this composite, takes focus.
     */
    @Override
    public void addFocusListener(FocusListener listener) {
        viewer.getTree().addFocusListener(listener);
    }

    @Override
    public void removeFocusListener(FocusListener listener) {
        // SWT throws on a disposed widget, and removal can happen while the window closes.
        if (!viewer.getTree().isDisposed()) {
            viewer.getTree().removeFocusListener(listener);
        }
    }

    /** Fills the context menu for the row under it, each time it opens. */
    void prepareContextMenu(Menu menu) {
        // The menu is rebuilt on every open; without this, the items of earlier opens would pile
        // up.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        // Read at open time; the lambdas below hold this operation even if the selection changes
        // later.
        Operation operation = getOperation();
        if (operation != null) {
            item(menu, "Copy Name").addSelectionListener(new CopyNameListener(this, operation));
            MenuItem log = item(menu, "Show Status Log");
            log.setEnabled(canOpen(operation));
            log.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showStatusLog(operation)));
            MenuItem cancel = item(menu, "Cancel Operation");
            cancel.setEnabled(!operation.isFinished());
            cancel.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> operation.cancel()));
            // Offered only when the parent is itself an operation, not the model at the top.
            if (operation.getParent() instanceof Operation) {
                item(menu, "Select Parent Operation").addSelectionListener(new SelectNodeListener(this, (Operation) operation.getParent()));
            }
            // The separator is added only after the per-operation items, so an empty selection
            // shows none.
            new MenuItem(menu, SWT.SEPARATOR);
        }
        // Always present, but enabled only while some operation has finished.
        MenuItem clear = item(menu, "Remove Finished Operations");
        clear.setEnabled(selector.hasFinished());
        clear.addSelectionListener(new ClearListener(this));
    }

    private static MenuItem item(Menu menu, String text) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        return item;
    }

    /** Opens a window with the operation's status log. */
    public void showStatusLog(Operation operation) {
        // A separate non-modal window owned by this one, so several logs can be open together.
        Shell shell = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("Status Log: " + operation.getName());
        shell.setLayout(new FillLayout());
        Text text = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        // One message per line, joined with the platform's line separator.
        text.setText(String.join(System.lineSeparator(), operation.getMessages()));
        shell.setSize(600, 400);
        shell.open();
    }
}
