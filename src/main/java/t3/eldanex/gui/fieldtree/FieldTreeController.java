package t3.eldanex.gui.fieldtree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import t3.eldanex.gui.fieldtree.nodes.DocumentField;
import t3.eldanex.gui.fieldtree.nodes.FieldNode;
import t3.eldanex.gui.fieldtree.nodes.TransformationNode;
import t3.eldanex.gui.fieldtree.nodes.TreeNode;
import t3.utils.gui.ColumnEditStrategy;
import t3.utils.gui.dialogs.MessageBoxes;
import utils.document.ContainerNode;
import utils.document.FieldType;

/**
 * The field tree of a source collection: the fields of the documents that are written, which the
 * user renames, groups, moves (by menu or drag and drop), deletes, retypes and unwinds, checks to
 * keep (Remove unused drops the unchecked ones) and reloads from the source.
 */
public class FieldTreeController extends FlagHolder {

    final CheckboxTreeViewer treeViewer;
    /** The root shown: the fields of the selected source. */
    TransformationNode documentRoot;
    /** The sources of the tree by key ("database.collection"). */
    final Map<String, TransformationNode> transformationNodes = new LinkedHashMap<>();
    /** The paths of the fields that may be renamed. */
    final Set<String> knownNames = new HashSet<>();
    /** True while a field name is edited in the tree. */
    boolean editing;
    /** Runs after a name edit was applied. */
    final Runnable editFinished = this::nameEdited;
    /** The fields being dragged, between drag start and its end. */
    List<TreeNode> draggedFields;

    private final CheckedStateManager checkedStates;
    private final TreeViewerColumn nameColumn;
    private final TreeViewerColumn changeColumn;
    private final NameEditingSupport nameEditing;
    private final NonKeyFieldEditingSupport typeEditing;
    private final ToolBar toolBar;
    private final ToolBar moreTools;
    /**
     * Each tool's own condition; refreshView also turns every tool off while read-only, during a
     * name edit and without a root.
     */
    private final Map<ToolItem, Supplier<Boolean>> enablement = new LinkedHashMap<>();
    private boolean readOnly;
    /**
     * The fields that go into a new group, kept until the group's name edit ends.
     */
    private List<FieldNode> pendingGroup;
    private FieldNode pendingGroupNode;
    private Supplier<TransformationNode> reloader;
    /**
     * Does nothing by default, so callers need not set listeners.
     */
    private Runnable changeListener = () -> {
    };
    private BiConsumer<String, String> renameListener = (oldPath, newPath) -> {
    };

    public FieldTreeController(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(1, false));
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        toolBar = new ToolBar(area, SWT.FLAT | SWT.RIGHT);
        moreTools = new ToolBar(area, SWT.FLAT | SWT.RIGHT);

        Tree tree = new Tree(area, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tree.setHeaderVisible(true);
        treeViewer = new CheckboxTreeViewer(tree);
        treeViewer.setContentProvider(new FieldTreeContentProvider(this));
        // With hash lookup, nodes must keep a stable hashCode and equals while they are shown.
        treeViewer.setUseHashlookup(true);
        nameColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
        nameColumn.getColumn().setText("Field");
        nameColumn.getColumn().setWidth(260);
        nameColumn.setLabelProvider(new ColumnTextLabelProvider(this));
        changeColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
        changeColumn.getColumn().setText("Type change");
        changeColumn.getColumn().setWidth(160);
        changeColumn.setLabelProvider(new ChangeDescriptionLabelProvider(this));
        nameEditing = new NameEditingSupport(this, treeViewer);
        typeEditing = new NonKeyFieldEditingSupport(this, treeViewer);
        nameColumn.setEditingSupport(nameEditing);
        changeColumn.setEditingSupport(typeEditing);
        TreeViewerEditor.create(treeViewer, new ColumnEditStrategy(treeViewer), ColumnViewerEditor.DEFAULT);

        checkedStates = new CheckedStateManager(treeViewer);
        treeViewer.addCheckStateListener(event -> checkedStates.setChecked(event.getElement(), event.getChecked()));
        treeViewer.addSelectionChangedListener(event -> refreshView());
        tree.addKeyListener(new TreeEscapeKeyListener(this, tree));
        tree.addKeyListener(new EscapeKeyListener(this, tree));

        Transfer[] types = { TextTransfer.getInstance() };
        // Drag and drop only moves. The drop takes its fields from draggedFields, not from the
        // transferred text.
        treeViewer.addDragSupport(DND.DROP_MOVE, types, new FieldDragSource(this));
        treeViewer.addDropSupport(DND.DROP_MOVE, types, new FieldDrop());

        tool(toolBar, "Rename", new SelectionActionHandler(this), true, () -> canRename(single()));
        tool(toolBar, "Group", new SelectionActionHandler2(this), true, () -> !movableSelection().isEmpty());
        tool(toolBar, "Move...", new SelectionActionHandler5(this), true, () -> !movableSelection().isEmpty());
        tool(toolBar, "Delete", new SelectionActionHandler3(this), true, () -> !movableSelection().isEmpty());
        tool(toolBar, "Change Type...", new SelectionActionHandler4(this), true, () -> typeEditing.canEdit(single()));
        // One unwind per tree, so the tool is off once the root has one. An unwind node itself
        // cannot be unwound again.
        tool(toolBar, "Unwind", new ActionSelectionHandler(this), true, () -> single() instanceof FieldNode
                && ((FieldNode) single()).isArray() && !(single() instanceof DocumentField) && documentRoot.findUnwind() == null);
        tool(moreTools, "Remove Unused", new UnusedSelectionHandler(this), true, () -> documentRoot != null);
        // Reload and Expand All do not change the fields, so they set no flag.
        tool(moreTools, "Reload", new ToolbarActionHandler(this), false, () -> reloader != null);
        tool(moreTools, "Expand All", new ViewSelectionHandler(this), false, () -> documentRoot != null);
        // Turns every tool off until setInput gives a root.
        refreshView();
    }

    private void tool(ToolBar bar, String text, org.eclipse.swt.events.SelectionListener handler, boolean edits,
            Supplier<Boolean> enabled) {
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(handler);
        // The flag listener is added after the handler, so it runs after the action.
        if (edits) {
            // a change of the fields, which a reload would lose
            item.addSelectionListener(new FlagSelectionListener(this));
        }
        enablement.put(item, enabled);
    }

    public Shell getShell() {
        return treeViewer.getTree().getShell();
    }

    /** Shows the fields of a source. */
    public void setInput(TransformationNode root) {
        documentRoot = root;
        // Showing the same key again replaces its entry.
        transformationNodes.put(root.getLeafName(), root);
        // A fresh input has no changes yet, so reloadFields does not ask before replacing it.
        enabled = false;
        treeViewer.setInput(new TransformationNode[] { root });
        // Every field starts checked, so Remove Unused drops nothing until the user unchecks a
        // field.
        for (Object node : root.getDescendants()) {
            checkedStates.recordState(node, true);
        }
        treeViewer.expandAll();
        refreshTree();
    }

    public TransformationNode getInput() {
        return documentRoot;
    }

    /** Where Reload reads the source's fields again. */
    public void setReloader(Supplier<TransformationNode> reloader) {
        this.reloader = reloader;
        refreshView();
    }

    /** Runs after every change of the fields. */
    public void setChangeListener(Runnable listener) {
        this.changeListener = listener;
    }

    /** Told the old and new path of every renamed field. */
    public void setRenameListener(BiConsumer<String, String> listener) {
        this.renameListener = listener;
    }

    /** A read-only tree shows a notice instead of editing. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        nameColumn.setEditingSupport(readOnly ? new ReadOnlyFieldEditingSupport(this, treeViewer) : nameEditing);
        changeColumn.setEditingSupport(readOnly ? new ReadOnlyFieldEditingSupport(this, treeViewer) : typeEditing);
        refreshView();
    }

    void showReadOnlyNotice() {
        MessageBoxes.showInfo(getShell(), "Fields", "The fields cannot be changed while the documents are written.");
    }

    // ---------------------------------------------------------------------------------------
    // selection

    /** The selected fields (rows other than the source's). */
    public List<TreeNode> getSelectedFields() {
        List<TreeNode> fields = new ArrayList<>();
        // The source's own row is not a FieldNode and is left out.
        for (Object element : ((IStructuredSelection) treeViewer.getSelection()).toList()) {
            if (element instanceof FieldNode) {
                fields.add((TreeNode) element);
            }
        }
        return fields;
    }

    private Object single() {
        IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
        return selection.size() == 1 ? selection.getFirstElement() : null;
    }

    /** The selected fields that may be moved, grouped or deleted: all but _id and extracted ones. */
    private List<FieldNode> movableSelection() {
        List<FieldNode> fields = new ArrayList<>();
        for (TreeNode node : getSelectedFields()) {
            FieldNode field = (FieldNode) node;
            // One _id or extracted field in the selection stops the whole move, group or delete,
            // not just that field.
            if (field.getPath().equals("_id") || field.isExtracted()) {
                return new ArrayList<>();
            }
            fields.add(field);
        }
        return fields;
    }

    private boolean canRename(Object element) {
        return element instanceof FieldNode && nameEditing.canEdit(element);
    }

    void setSelection(IStructuredSelection selection) {
        treeViewer.setSelection(selection);
        refreshView();
    }

    // ---------------------------------------------------------------------------------------
    // view

    /** Brings the tool bar up to date with the selection. */
    void refreshView() {
        for (Map.Entry<ToolItem, Supplier<Boolean>> entry : enablement.entrySet()) {
            // Every tool is off while read-only, during a name edit and without a root, whatever
            // its own condition says.
            entry.getKey().setEnabled(!readOnly && !editing && documentRoot != null && entry.getValue().get());
        }
    }

    /** Shows the fields again after a change, and tells the listener. */
    void refreshTree() {
        knownNames.clear();
        if (documentRoot != null) {
            for (FieldNode field : documentRoot.getAllFields()) {
                // Extracted fields are never among the paths that may be renamed.
                if (!field.isExtracted()) {
                    knownNames.add(field.getPath());
                }
            }
        }
        treeViewer.refresh();
        checkedStates.refreshAll();
        refreshView();
        // Runs after every change, including moves, deletes and type changes.
        changeListener.run();
    }

    public void expandAll() {
        treeViewer.expandAll();
        // Items made by expanding get their check states here.
        checkedStates.refreshAll();
    }

    public void collapseAll() {
        treeViewer.collapseAll();
    }

    // ---------------------------------------------------------------------------------------
    // actions

    /** Starts editing the name of the selected field. */
    void applySelection() {
        Object element = single();
        if (canRename(element)) {
            treeViewer.editElement(element, 0);
        }
    }

    void renameField(String oldPath, String newPath) {
        renameListener.accept(oldPath, newPath);
    }

    /**
     * A name edit ended: a new group takes the fields it was made for. The editor tells this
     * before the name is set, so the move waits until the events at hand are done.
     */
    private void nameEdited() {
        List<FieldNode> fields = pendingGroup;
        FieldNode group = pendingGroupNode;
        // Cleared before the delayed move, so another name edit that ends in the meantime cannot
        // move the fields again.
        pendingGroup = null;
        pendingGroupNode = null;
        if (fields != null) {
            treeViewer.getTree().getDisplay().asyncExec(() -> {
                // The tree may be disposed. A cancelled name leaves the group removed or without a
                // name, and then the fields stay where they are.
                if (!treeViewer.getTree().isDisposed() && ((ContainerNode) group.getParent()).getChildren().contains(group)
                        && !group.getName().isEmpty()) {
                    moveFields(fields, group);
                    treeViewer.expandToLevel(group, 1);
                }
            });
        }
    }

    /**
     * Puts the selected fields into a new group: the group is made without a name, which the user
     * types; cancelling the name drops the group and leaves the fields where they were.
     */
    void groupSelected() {
        List<FieldNode> fields = movableSelection();
        if (fields.isEmpty()) {
            return;
        }
        ContainerNode parent = (ContainerNode) fields.get(0).getParent();
        // The group starts without a name; the name edit below gives it one.
        FieldNode group = new FieldNode("", null, false);
        // Placed at the first selected field, in that field's parent, even when other fields come
        // from elsewhere.
        parent.insertField(parent.getChildren().indexOf(fields.get(0)), group);
        // Checked from the start so Remove Unused keeps it.
        checkedStates.recordState(group, true);
        pendingGroup = fields;
        pendingGroupNode = group;
        treeViewer.refresh();
        treeViewer.setSelection(new StructuredSelection(group), true);
        treeViewer.editElement(group, 0);
    }

    /** Offers the groups and sub-documents the selected fields can move to. */
    void moveSelected() {
        List<FieldNode> fields = movableSelection();
        if (fields.isEmpty()) {
            return;
        }
        Menu menu = new Menu(treeViewer.getTree());
        List<ContainerNode> targets = new ArrayList<>();
        // The top level is always a candidate.
        targets.add(documentRoot);
        for (FieldNode field : documentRoot.getAllFields()) {
            if ((field.isGroup() || field.hasChildren()) && !(field instanceof DocumentField) && !field.isExtracted()) {
                targets.add(field);
            }
        }
        for (ContainerNode target : targets) {
            // Skips a selected field itself, anything inside one (a field cannot go into its own
            // subtree), and the parent a field already sits in.
            if (fields.stream().anyMatch(f -> f == target || target.hasAncestor(f) || f.getParent() == target)) {
                continue;
            }
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(target == documentRoot ? "(top level)" : target.getPath());
            item.addListener(SWT.Selection, e -> moveFields(fields, target));
        }
        showMenu(menu);
    }

    private void showMenu(Menu menu) {
        Point at = Display.getCurrent().getCursorLocation();
        menu.setLocation(at);
        menu.setVisible(true);
    }

    /** Moves the fields into the target; a field whose name the target already has stays. */
    void moveFields(List<FieldNode> fields, ContainerNode target) {
        List<String> clashes = new ArrayList<>();
        for (FieldNode field : fields) {
            // The target is checked as it is during the loop, so of two moved fields with one
            // name, the second clashes with the first.
            if (target.findField(field.getName()) != null) {
                clashes.add(field.getName());
            } else {
                moveTo(field, target);
            }
        }
        // The tree is refreshed even when every field clashed.
        refreshTree();
        if (!clashes.isEmpty()) {
            MessageBoxes.showError(getShell(), "Move fields", "The target already has a field named " + String.join(", ", clashes) + ".");
        }
    }

    /** Moves the field into the target; its old and new path are told like a rename's. */
    private void moveTo(FieldNode field, ContainerNode target) {
        // The old path must be read before the field leaves its parent.
        String oldPath = field.getPath();
        ((ContainerNode) field.getParent()).removeField(field);
        target.addField(field);
        // A move is told as a rename, so whatever follows renames also follows moves.
        renameField(oldPath, field.getPath());
    }

    void deleteSelected() {
        // As with the Delete tool, a selection with _id or an extracted field deletes nothing.
        for (FieldNode field : movableSelection()) {
            ((ContainerNode) field.getParent()).removeField(field);
        }
        refreshTree();
    }

    /** Offers the types the selected field can be changed to. */
    void editField() {
        Object element = single();
        if (!typeEditing.canEdit(element)) {
            return;
        }
        FieldNode field = (FieldNode) element;
        Menu menu = new Menu(treeViewer.getTree());
        // UNKNOWN stands for no type change.
        typeItem(menu, field, "No change", FieldType.UNKNOWN);
        for (FieldType type : new FieldType[] { FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG,
                FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.OBJECT_ID, FieldType.NULL }) {
            typeItem(menu, field, type.getDescription(), type);
        }
        showMenu(menu);
    }

    private void typeItem(Menu menu, FieldNode field, String text, FieldType type) {
        MenuItem item = new MenuItem(menu, SWT.RADIO);
        item.setText(text);
        // The item for the field's current type is shown selected.
        item.setSelection(field.getType() == type);
        item.addListener(SWT.Selection, e -> changeType(field, type));
    }

    void changeType(FieldNode field, FieldType type) {
        field.setType(type);
        treeViewer.update(field, null);
        refreshTree();
    }

    /**
     * Unwinds the selected array: it becomes an "Unwind" node whose extracted fields are the
     * element, or the fields found inside the elements; every element then gives a document.
     */
    void runAction() {
        Object element = single();
        // Checked again at the click; only one unwind is allowed per tree.
        if (!(element instanceof FieldNode) || !((FieldNode) element).isArray() || documentRoot.findUnwind() != null) {
            return;
        }
        FieldNode array = (FieldNode) element;
        DocumentField unwind = new DocumentField("extractedValue", array.getSourcePath());
        for (String path : documentRoot.elementPaths(array.getSourcePath())) {
            // An empty element path means the elements are plain values, and the one field is then
            // named extractedValue.
            FieldNode extracted = new FieldNode(path.isEmpty() ? "extractedValue" : path, path, true);
            unwind.addField(extracted);
        }
        ContainerNode parent = (ContainerNode) array.getParent();
        // The unwind node takes the array's place in its parent.
        parent.replaceField(array, unwind);
        // The new nodes start checked, like those of a fresh input.
        for (Object node : unwind.getDescendants()) {
            checkedStates.recordState(node, true);
        }
        refreshTree();
        treeViewer.expandToLevel(unwind, 1);
    }

    /** Drops the fields that are not checked. */
    void removeUnused() {
        CheckboxTreeViewer viewer = treeViewer;
        // Collected first and removed afterwards, so the field list does not change while it is
        // walked.
        List<FieldNode> unused = new ArrayList<>();
        for (FieldNode field : documentRoot.getAllFields()) {
            // Fields that have no tree item yet are kept, and _id is never dropped.
            if (!viewer.getChecked(field) && viewer.testFindItem(field) != null && !field.getPath().equals("_id")) {
                unused.add(field);
            }
        }
        for (FieldNode field : unused) {
            if (field.getParent() instanceof ContainerNode) {
                ((ContainerNode) field.getParent()).removeField(field);
            }
        }
        refreshTree();
    }

    /** Reads the source's fields again; edits are lost, so the user is asked first. */
    public void reloadFields() {
        if (reloader == null) {
            return;
        }
        // Asks only when the fields were edited since the last input.
        if (enabled && !MessageBoxes.confirm(getShell(), "Reload fields", "Reload the fields and lose the changes made to them?")) {
            return;
        }
        // setInput clears the flag and checks every field again.
        setInput(reloader.get());
    }

    /** Drops dragged fields into a group or sub-document, or beside the field they are dropped on. */
    private final class FieldDrop extends ViewerDropAdapter {
        FieldDrop() {
            super(treeViewer);
        }

        private ContainerNode target() {
            Object target = getCurrentTarget();
            if (target instanceof FieldNode && !(target instanceof DocumentField) && !((FieldNode) target).isExtracted()) {
                FieldNode field = (FieldNode) target;
                // A drop on a group or sub-document puts the fields inside it; a drop on a plain
                // field puts them beside it, in its parent.
                return field.isGroup() || field.hasChildren() ? field : (ContainerNode) field.getParent();
            }
            // Empty space means the top level. The source row, an unwind node or an extracted
            // field take no drop.
            return target == null ? documentRoot : null;
        }

        @Override
        public boolean validateDrop(Object target, int operation, TransferData type) {
            ContainerNode container = target();
            // No drop onto a dragged field or into its subtree.
            return !readOnly && draggedFields != null && container != null
                    && draggedFields.stream().noneMatch(f -> f == container || container.hasAncestor((FieldNode) f));
        }

        @Override
        public boolean performDrop(Object data) {
            ContainerNode container = target();
            List<FieldNode> fields = new ArrayList<>();
            for (TreeNode node : draggedFields) {
                // Fields already in the container are left out, so they do not clash with
                // themselves by name.
                if (node.getParent() != container) {
                    fields.add((FieldNode) node);
                }
            }
            moveFields(fields, container);
            return true;
        }
    }
}
