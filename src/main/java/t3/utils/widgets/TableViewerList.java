/*
 * Collection wrapper that mirrors a backing collection in a single-column JFace table. Mutating
 * calls that change the collection set a pending flag and wake a background thread. That thread
 * refreshes the viewer on the UI thread, runs the registered update actions and restores a
 * selection. createTable must be called once to create the viewer and start the thread; disposing
 * the table stops it.
 */
package t3.utils.widgets;

import com.google.common.primitives.Ints;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import app.utils.NamedThread;
import t3.utils.docsview.DocumentTableViewer;

public class TableViewerList implements Collection {

    private DocumentTableViewer viewer = null;
    private final Collection items;
    /**
     * Run on the UI thread after each refresh, in insertion order; adding the same action twice
     * keeps one copy.
     */
    private final LinkedHashSet<Runnable> updateActions = new LinkedHashSet<>();
    private final NamedThread updater;
    /**
     * Also serves as the monitor that the update thread waits on and requestUpdate notifies.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);
    /**
     * Starts true, so the first loop pass refreshes the table without any explicit request.
     */
    private final AtomicBoolean pending = new AtomicBoolean(true);

    public TableViewerList(Collection items) {
        this.items = items;
        updater = new NamedThread(this::runUpdateLoop, "GUIListUpdater");
    }

    public synchronized void addUpdateAction(Runnable action) {
        updateActions.add(action);
    }

    /**
     * Empty list before createTable; otherwise a new list of the currently selected elements.
     */
    public synchronized Collection getSelectedItems() {

        if (viewer == null) {
            return Collections.EMPTY_LIST;
        }
        return (Collection<?>) viewer.getStructuredSelection()
                               .toList()
                               .stream().map(p -> (p))
                               .collect(Collectors.toList());

    }

    public TableViewer getViewer() {
        return viewer;
    }

    public synchronized TableViewer createTable(Composite parent) {

        // A second call throws SWTException instead of creating another viewer.
        if (viewer != null) {
            throw new SWTException("table has already been created");
        }
        Composite target = new Composite(parent, SWT.NONE);
        target.setLayoutData(GridDataBuilder.create()
                             .setAlignment(SWT.FILL, SWT.FILL)
                             .setGrab(true, true)
                             .build());

        Table table = (Table) WidgetFactory.tableFactory.createWidget(target);

        TableColumn column = new TableColumn(table, SWT.NONE);
        TableColumnLayout layout = new TableColumnLayout();
        // A single column with weight 1 takes the composite's whole width.
        layout.setColumnData(column, new ColumnWeightData(1));

        target.setLayout(layout);

        DocumentTableViewer tableViewer = new DocumentTableViewer(table);
        tableViewer.setContentProvider(new ArrayContentProvider());
        // The viewer reads the backing collection itself, so a refresh picks up changes made
        // through this wrapper.
        tableViewer.setInput(items);
        viewer = tableViewer;
        // viewer is assigned before the thread starts, so the loop sees it as non-null.
        updater.start();

        // Disposal clears running and interrupts the thread, so it leaves any wait at once.
        table.addDisposeListener(p -> {
            running.set(false);
            updater.interrupt();
        });

        requestUpdate();
        return tableViewer;
    }

    public Composite getParentComposite() {
        if (viewer != null && !SwtUtil.isDisposed(viewer.getTable())) {
            return viewer.getTable().getParent();
        }
        return null;
    }

    // Refreshes the viewer on the UI thread whenever an update has been requested,
    // keeping a valid selection.
    private void runUpdateLoop() {
        while (running.get()) {

            synchronized (running) {
                try {
                    // Waits at most 1000 ms, and only when nothing is pending. An interrupt ends
                    // the wait, and the loop then rechecks running.
                    if (!pending.get()) {
                        running.wait(1000);
                    }
                } catch (InterruptedException e) {

                }
            }

            if (viewer == null || SwtUtil.isDisposed(viewer.getTable())) {
                break;
            }

            // The flag is cleared before the refresh. A request made during the refresh therefore
            // triggers one more pass, while several requests made before it collapse into one.
            if (!pending.compareAndSet(true, false)) {
                continue;
            }

            // syncExec blocks this thread until the UI work has finished.
            viewer.getTable().getDisplay().syncExec(() -> {

                int[] selections = viewer.getTable().getSelectionIndices();
                viewer.refresh();

                updateActions.forEach(Runnable::run);

                // Indices are taken before the refresh, and those past the new size are dropped;
                // for example, selection {2, 5} with 4 items left keeps {2}.
                List<Integer> updatedSelections = Ints.asList(selections)
                                         .stream()
                                         .filter(p -> p < items.size())
                                         .sorted()
                                         .collect(Collectors.toList());

                // With no prior selection, row 0 is selected; if all indices were dropped, the
                // last row is selected; otherwise the highest surviving index becomes the only
                // selection. For example, {2, 5} with 2 items left selects row 1.
                if (selections.length == 0) {
                    viewer.getTable().setSelection(0);
                } else if (updatedSelections.isEmpty()) {
                    viewer.getTable().setSelection(items.size() - 1);
                } else {
                    viewer.getTable().setSelection(updatedSelections.get(updatedSelections.size() - 1));
                }

            });

        }

    }

    /**
     * Sets the flag under the monitor and notifies, so a waiting loop wakes now instead of after
     * its timeout.
     */
    public synchronized void requestUpdate() {
        synchronized (running) {
            pending.set(true);
            running.notifyAll();
        }
    }

    /**
     * Clears and refills the backing collection, then requests a single update for both steps.
     */
    public synchronized void replaceAll(Collection c) {
        items.clear();
        items.addAll(c);
        requestUpdate();
    }

    /**
     * Changes made directly on the returned collection request no update.
     */
    public Collection getBackingItems() {
        return items;
    }

    @Override
    public synchronized boolean add(Object e) {

        // Mutators request an update only when the backing collection reports a change; clear
        // always requests one.
        if (items.add(e)) {
            requestUpdate();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean addAll(Collection c) {

        // Null or empty input returns false without touching the backing collection.
        if (c == null || c.isEmpty()) {
            return false;
        } else if (items.addAll(c)) {
            requestUpdate();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean removeAll(Collection c) {

        if (items.removeAll(c)) {
            requestUpdate();
            return true;
        }

        return false;
    }

    @Override
    public synchronized boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public synchronized Object[] toArray() {
        return items.toArray();
    }

    @Override
    public synchronized Object[] toArray(Object[] a) {
        return items.toArray(a);
    }

    @Override
    public synchronized boolean removeIf(Predicate filter) {

        if (items.removeIf(filter)) {
            requestUpdate();
            return true;
        }
        return false;
    }

    /**
     * The iterator, spliterator and streams come straight from the backing collection; the lock
     * covers only their creation, not their later use.
     */
    @Override
    public synchronized Spliterator spliterator() {
        return items.spliterator();
    }

    @Override
    public synchronized Stream stream() {
        return items.stream();
    }

    @Override
    public synchronized Stream parallelStream() {
        return items.parallelStream();
    }

    @Override
    public synchronized void forEach(Consumer action) {
        items.forEach(action);
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized Iterator iterator() {
        return items.iterator();
    }

    @Override
    public synchronized boolean remove(Object o) {

        if (items.remove(o)) {
            requestUpdate();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean containsAll(Collection c) {
        return items.containsAll(c);
    }

    @Override
    public synchronized boolean retainAll(Collection c) {

        if (items.retainAll(c)) {
            requestUpdate();
            return true;
        }
        return false;
    }

    @Override
    public synchronized void clear() {
        items.clear();
        requestUpdate();

    }

    @Override
    public synchronized boolean equals(Object obj) {
        return (obj instanceof TableViewerList) &&
                Objects.equals(items, ((TableViewerList) obj).items) &&
                Objects.equals(viewer, ((TableViewerList) obj).viewer);
    }

    @Override
    public synchronized int hashCode() {
        return Objects.hash(items, viewer);
    }

}
