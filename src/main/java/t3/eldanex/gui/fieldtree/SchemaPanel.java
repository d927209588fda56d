/*
 * Stacks a label, a single-selection table of source collections and a field tree in one
 * composite. addSource wraps each source node as a row, selects it and calls handleSelection,
 * which makes the selected node the field tree's input. The field tree's reload goes through the
 * loader given to setLoader, applied to the tree's current input.
 */
package t3.eldanex.gui.fieldtree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.fieldtree.nodes.TransformationNode;

/**
 * The source collections (with their connection's state) above the field tree of the selected
 * one.
 */
public class SchemaPanel {

    final ViewComposite root;
    final TableViewer sourceViewer;
    final FieldTreeController fields;
    private final List<TreeNodeWrapper> sources = new ArrayList<>();
    private Function<TransformationNode, TransformationNode> loader;

    public SchemaPanel(Composite parent) {
        root = new ViewComposite(this, parent, SWT.NONE);
        root.setLayout(new GridLayout(1, false));
        new Label(root, SWT.NONE).setText("Source:");
        sourceViewer = new TableViewer(root, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        // Two item heights, so about two rows show before the table scrolls.
        data.heightHint = sourceViewer.getTable().getItemHeight() * 2;
        sourceViewer.getTable().setLayoutData(data);
        sourceViewer.setContentProvider(ArrayContentProvider.getInstance());
        sourceViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledNodeLabelProvider(this)));
        // The viewer reads this same list, so later additions need only a refresh.
        sourceViewer.setInput(sources);
        sourceViewer.getTable().addSelectionListener(new OwnerSelectionHandler(this));
        new ColumnSelectionHandler(this, sourceViewer);
        fields = new FieldTreeController(root);
        // The loader is looked up when a reload runs, so setLoader may come after construction;
        // with no loader set, a reload yields null.
        fields.setReloader(() -> loader == null ? null : loader.apply(fields.getInput()));
    }

    public ViewComposite getControl() {
        return root;
    }

    public FieldTreeController getFieldTree() {
        return fields;
    }

    /** How Reload reads a source's fields again. */
    public void setLoader(Function<TransformationNode, TransformationNode> loader) {
        this.loader = loader;
    }

    /** Lists the source and shows its fields. */
    public void addSource(TransformationNode source) {
        sources.add(new TreeNodeWrapper(source));
        // Without the refresh the new wrapper has no table item, and the selection below would not
        // find it.
        sourceViewer.refresh();
        sourceViewer.setSelection(new StructuredSelection(sources.get(sources.size() - 1)));
        // Selection set from code raises no SWT selection event on the table, so the field tree is
        // updated directly.
        handleSelection();
    }

    /** Shows the fields of the selected source. */
    void handleSelection() {
        Object selected = ((IStructuredSelection) sourceViewer.getSelection()).getFirstElement();
        // An empty selection gives null and fails the instanceof check; the identity test leaves
        // the tree untouched when the selected source is already shown.
        if (selected instanceof TreeNodeWrapper && ((TreeNodeWrapper) selected).getNode() != fields.getInput()) {
            fields.setInput(((TreeNodeWrapper) selected).getNode());
        }
    }
}
