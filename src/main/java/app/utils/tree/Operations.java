package app.utils.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.tree.view.OperationTree;
import t3.utils.tree.Operation;
import t3.utils.widgets.WidgetUtils;

/**
 * The main window's background operations, running and finished, and the tree that shows them
 * (while an operations tab is open). Operations may be added and updated from any thread; the
 * tree and the listeners hear of changes on the UI thread (of the display the model was made on).
 */
public class Operations {

    private final List<Operation> operations = new CopyOnWriteArrayList<>();
    private final List<Consumer<Operation>> listeners = new CopyOnWriteArrayList<>();
    private final LatestTaskExecutor refresher = new LatestTaskExecutor();
    /**
     * Captured at construction; the model must be made on a UI thread, since elsewhere this is
     * null.
     */
    private final Display display = Display.getCurrent();
    private OperationTree tree;
    private volatile boolean suspended;
    private volatile boolean structureChanged;

    /** Adds a new running operation of that name and returns it. */
    public Operation start(String name) {
        Operation operation = new Operation(name);
        add(operation);
        return operation;
    }

    public void add(Operation operation) {
        // Routes the operation's own updates through changed, so the tree and the listeners hear
        // of them.
        operation.setListener(this::changed);
        operations.add(operation);
        refresh();
    }

    public List<Operation> getOperations() {
        // A copy, so callers cannot change the model's list and get a stable snapshot.
        return new ArrayList<>(operations);
    }

    public boolean isEmpty() {
        return operations.isEmpty();
    }

    public boolean hasFinished() {
        return operations.stream().anyMatch(Operation::isFinished);
    }

    /** Drops the operation from the list; it goes on running if it was. */
    public void remove(Operation operation) {
        operations.remove(operation);
        refresh();
    }

    /** Drops every finished operation. */
    public void removeFinished() {
        operations.removeIf(Operation::isFinished);
        refresh();
    }

    /** The operation selected in the tree, if a tree is shown and a row of it is selected. */
    public Optional<Operation> getSelected() {
        OperationTree current = getTree();
        return Optional.ofNullable(current == null ? null : current.getOperation());
    }

    /** Selects the operation in the tree (when one is shown). */
    public void select(Operation operation) {
        OperationTree current = getTree();
        if (current != null) {
            // true also scrolls the tree to reveal the selected row.
            current.getViewer().setSelection(new StructuredSelection(operation), true);
        }
    }

    /** What builds the tree: this model. */
    public Operations getTreeFactory() {
        return this;
    }

    /** Builds the tree that shows these operations; the window keeps it until it is disposed. */
    public OperationTree createTree(Composite parent) {
        tree = new OperationTree(parent, this);
        return tree;
    }

    /** The tree that shows the operations, {@code null} when none is shown. */
    public OperationTree getTree() {
        // Null once the tree is disposed, so callers never touch a disposed widget.
        return WidgetUtils.isDisposed(tree) ? null : tree;
    }

    /** Forgets the tree (disposing it), when the operations are no longer shown. */
    public void hideTree() {
        if (!WidgetUtils.isDisposed(tree)) {
            tree.dispose();
        }
        // Cleared even when the tree was already disposed.
        tree = null;
    }

    /** Hears of every change of an operation (the argument), or of the list (null). */
    public void addListener(Consumer<Operation> listener) {
        listeners.add(listener);
    }

    /** While suspended, the tree is not updated; resuming brings it up to date. */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        if (!suspended) {
            refresh();
        }
    }

    public void setResumed(boolean resumed) {
        setSuspended(!resumed);
    }

    /** Shows the operations again in the tree, in full. */
    public void refresh() {
        changed(null);
    }

    private void changed(Operation operation) {
        // A finished operation or a list change (null) needs a full rebuild; any other update only
        // refreshes the labels of the existing rows.
        if (operation == null || operation.isFinished()) {
            // The flag lives outside the task and is cleared only when a refresh runs, so a full
            // rebuild asked for by one change is not lost if another change's task does the
            // refresh. While there is no tree or the model is suspended, it stays set.
            structureChanged = true;
        }
        refresher.submitLatest(() -> WidgetUtils.runAsync(display, () -> {
            OperationTree current = getTree();
            if (current != null && !suspended) {
                boolean full = structureChanged;
                structureChanged = false;
                if (full) {
                    current.refresh();
                } else {
                    current.getViewer().refresh(true);
                }
            }
            // Listeners are told on the UI thread even while suspended or with no tree shown.
            listeners.forEach(l -> l.accept(operation));
        }));
    }
}
