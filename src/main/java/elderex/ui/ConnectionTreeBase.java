/*
 * Builds the check-box tree from which resources are chosen for copying, with a name column and a
 * status column that the subclass's label provider paints. Subclasses supply that label provider
 * and the content provider that owns check state, which is wired into the viewer before the input
 * is set. copyStatusMap records, for each checked element, whether it will be copied with or
 * without its password. Checking an element or toggling the password box recomputes that map and
 * repaints the tree.
 */
package elderex.ui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.fieldtree.CheckState;
import t3.elderex.folders.items.ConnectionEntry;
import t3.sharing.ConnectionType;
import t3.sharing.ui.model.SharedFolderItem;
import t3.utils.gui.icons.IconLoader;
import t3.utils.viewers.ContentProvider;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.StyledLabelProvider;

/**
 * A check box list of the program's resources to copy into a shared folder, with what happens to
 * each checked one beside it; connections can be copied with their saved passwords.
 */
public abstract class ConnectionTreeBase extends Composite {

    final ConnectionType connectionType;
    /**
     * The source of the elements; ConnectionTreeViewerAdapter reads it to answer the viewer.
     */
    final ITreeContentProvider resources;
    final CheckboxTreeViewer viewer;
    /**
     * Check state is kept by this provider, not by the viewer, and both isChecked and
     * getCheckedItems ask it.
     */
    final ContentProvider checkController;
    final Button copyOption;
    /**
     * Holds an entry only for checked elements, so getCopyStatus returns null for any other
     * element.
     */
    final Map copyStatusMap = new HashMap();

    protected ConnectionTreeBase(Composite parent, ConnectionType connectionType, ITreeContentProvider resources) {
        super(parent, SWT.NONE);
        this.connectionType = connectionType;
        this.resources = resources;
        setLayout(GridLayoutFactory.fillDefaults().build());
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer = new CheckboxTreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TreeViewerColumn name = new TreeViewerColumn(viewer, SWT.NONE);
        name.getColumn().setWidth(250);
        // Each element is cast: its text comes from SharedFolderItem.getName and its icon from the
        // ConnectionEntry's type.
        name.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((SharedFolderItem) element).getName();
            }

            @Override
            public Image getImage(Object element) {
                return IconLoader.getImage(((ConnectionEntry) element).getType().getIcon());
            }
        });
        TreeViewerColumn status = new TreeViewerColumn(viewer, SWT.NONE);
        status.getColumn().setWidth(260);
        status.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // The status column renders no text of its own; its content is painted by the
                // label provider installed on column index 1 below.
                return "";
            }
        });
        createLabelProvider().paintColumn(viewer.getTree(), 1);
        // createContentProvider runs inside this constructor, before any field initializer of a
        // subclass has run, so an implementation must get everything it needs from its argument.
        checkController = createContentProvider(viewer);
        viewer.setContentProvider(checkController);
        viewer.setCheckStateProvider(checkController);
        viewer.addCheckStateListener(checkController);
        // setInput comes after the content and check-state providers are set, because it makes the
        // viewer ask for elements.
        viewer.setInput(resources);
        copyOption = new Button(this, SWT.CHECK);
        copyOption.setText("Copy saved passwords");
        // Toggling the box recomputes the status of every checked element. For example, with two
        // elements checked, turning it on makes both COPY_WITH_PASSWORD and turning it off makes
        // both COPY.
        copyOption.addListener(SWT.Selection, e -> getCheckedItems().forEach(this::updateCopyStatus));
    }

    protected abstract StyledLabelProvider createLabelProvider();

    protected abstract ContentProvider createContentProvider(TreeViewer viewer);

    public boolean isChecked(Object element) {
        return checkController.getState(element) == CheckState.CHECKED;
    }

    /** Whether a status is drawn beside the element: beside resources, not folders. */
    public boolean isPaintable(Object element) {
        return element instanceof ConnectionEntry;
    }

    public CopyStatus getCopyStatus(SharedFolderItem item) {
        return (CopyStatus) copyStatusMap.get(item);
    }

    public List<SharedFolderItem> getCheckedItems() {
        return checkController.getCheckedElements().stream().map(SharedFolderItem.class::cast).toList();
    }

    void updateCopyStatus(Object element) {
        // An unchecked element is removed from the map rather than marked DO_NOT_COPY.
        if (isChecked(element)) {
            copyStatusMap.put(element, copyOption.getSelection() ? CopyStatus.COPY_WITH_PASSWORD : CopyStatus.COPY);
        } else {
            copyStatusMap.remove(element);
        }
        // The status column is painted from the map rather than returned as text, so only a
        // repaint shows the change.
        viewer.getTree().redraw();
    }
}
