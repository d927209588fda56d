/*
 * Builds the right-hand editor of the masking tab: a toolbar, a single-selection checkbox table
 * over the model's item list, a row of edit buttons and the inline editor. The constructor first
 * registers the panel with the page, then creates the permission context and the controller, since
 * both are handed this panel. Every button and each double click then goes through the
 * controller's dispatch. A row's check box sets its item's active flag, and updateButtons applies
 * reloaded permissions by handing the current selection back to the viewer.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.gui.icons.IconName;
import t3.utils.widgets.StyledLabelProvider;

/**
 * The masking table (a checked row is applied) with the buttons that edit it and the inline
 * editor that sets a row's field and rule.
 */
class MaskingEditorPanel {

    /**
     * The viewer's input is this model's own item list, so changes made to that list show after a
     * viewer refresh.
     */
    final MaskingSettings model = new MaskingSettings();
    final CheckboxTableViewer viewer;
    final PermissionContext permissions;
    final MaskingController controller;
    final InlineEditor inlineEditor;
    final Button editButton;
    final Button addChildButton;
    final Button addSiblingButton;
    final Button removeButton;
    final Button moveUpButton;
    final Button moveDownButton;

    MaskingEditorPanel(MaskingPage page, Composite parent) {
        // The page's panel field is set before anything else, so code reached from here through
        // the page can already use this panel.
        page.panel = this;
        permissions = new PermissionContext(this, page);
        controller = new MaskingController(page, this, permissions);

        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(1, false));
        ToolBar bar = new ToolBar(area, SWT.FLAT | SWT.RIGHT);
        MaskingToolbar.item(bar, "Mask Selected Fields", IconName.Add, new PrimaryToolbarAdapter(this));
        MaskingToolbar.item(bar, "Preview", IconName.Run, new SecondaryToolbarAdapter(this));

        // SWT.SINGLE allows one selected row, the single row the controller acts on.
        Table table = new Table(area, SWT.CHECK | SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        viewer = new CheckboxTableViewer(table);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        column("#", 50, new IndexLabelProvider(page));
        column("Field", 200, new NameLabelProvider(page));
        column("Masking", 380, new ValueLabelProvider(page));
        viewer.setCheckStateProvider(new CheckStateProvider(page));
        // Checking or unchecking a row turns its masking on or off, redraws only that row and
        // marks the page changed so the tab's state is saved.
        viewer.addCheckStateListener(event -> {
            ((MaskingItem) event.getElement()).setActive(event.getChecked());
            viewer.refresh(event.getElement());
            page.changed();
        });
        viewer.setInput(model.items());
        table.addSelectionListener(new RefreshTreeAdapter(this));
        viewer.addSelectionChangedListener(new ButtonStateListener(this));
        viewer.addDoubleClickListener(new EditDoubleClickListener(controller, permissions));

        Composite buttons = new Composite(area, SWT.NONE);
        buttons.setLayout(new RowLayout());
        // Each button hands its action to the controller, which ignores the action when the
        // permissions refuse it.
        editButton = button(buttons, "Edit", MaskingAction.EDIT_MASKING);
        addSiblingButton = button(buttons, "Add Field", MaskingAction.ADD_SIBLING);
        addChildButton = button(buttons, "Add Inner Field", MaskingAction.ADD_CHILD);
        removeButton = button(buttons, "Remove", MaskingAction.REMOVE_MASKING);
        moveUpButton = button(buttons, "Move Up", MaskingAction.MOVE_UP);
        moveDownButton = button(buttons, "Move Down", MaskingAction.MOVE_DOWN);
        // The inline editor is created after the buttons, so the one-column grid layout places it
        // below them.
        inlineEditor = new InlineEditor(page, this, area);
        // Sets the buttons once for the initially empty selection.
        updateButtons();
    }

    private void column(String title, int width, StyledLabelProvider labels) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        // The delegating provider lets the table draw the styled text that each label provider
        // returns.
        column.setLabelProvider(new DelegatingStyledCellLabelProvider(labels));
    }

    private Button button(Composite parent, String text, MaskingAction action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> controller.dispatch(action));
        return button;
    }

    /** Asks the permissions again and sets the buttons by them (the selection is handed on anew). */
    void updateButtons() {
        permissions.reloadPermissions();
        // Setting the same selection again makes the viewer notify its selection listeners, so the
        // buttons follow the reloaded permissions without any change of row.
        viewer.setSelection(viewer.getSelection());
    }
}
