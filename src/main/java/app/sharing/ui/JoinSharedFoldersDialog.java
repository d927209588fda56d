/*
 * Dialog of fixed size 500 by 400 that lists pending shared folder invitations in an
 * InvitationsTreePanel. A toolbar above the tree accepts or declines every invitation at once
 * through SharingController.INSTANCE. Those buttons act immediately and leave the dialog open, so
 * the result of open says nothing about what was accepted. The button bar holds only a Close
 * button.
 */
package app.sharing.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import elderex.ui.InvitationsTreePanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.gui.dialogs.TreeViewerBase;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

public class JoinSharedFoldersDialog extends TreeViewerBase {
    
    public JoinSharedFoldersDialog(Shell parentShell) {
        super(parentShell);
        setDialogSize(500, 400);
        setDialogTitle("Join shared folders");
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        // The base dialog area is reused as the container that all the rows below are added to.
        Composite container = (Composite)super.createDialogArea(parent);
        
        addHeading(container, "You have been invited to join the following shared folders:\n");

        ToolBar toolBar = WidgetFactory.TOOLBAR.create(container);
        toolBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        ToolItem button = new ToolItem(toolBar, SWT.PUSH);
        // The ampersand marks the following letter as the button's keyboard mnemonic in SWT.
        button.setText("&Accept all");
        button.setImage(IconLoader.getImage(IconName.TickGreen));
        // Acts directly on the controller; nothing here closes the dialog or refreshes the tree.
        button.addListener(SWT.Selection, e -> SharingController.INSTANCE.acceptAllSharedFolderInvitations());
        
        button = new ToolItem(toolBar, SWT.PUSH);
        button.setText("&Decline all");
        button.setImage(IconLoader.getImage(IconName.DeclineColour));
        button.addListener(SWT.Selection, e -> SharingController.INSTANCE.declineAllSharedFolderInvitations());
        
        // The tree sits in its own composite that grabs both directions, so it takes the space
        // left between the toolbar and the closing label.
        Composite treeComposite = new Composite(container, SWT.NONE);
        treeComposite.setLayout(GridLayoutBuilder.fillDefaults().create());
        treeComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        new InvitationsTreePanel(treeComposite);
                
        addLabel(container, "Shared folder invites can be managed at any time through My resources pane.");
        
        return container;
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button reuses OK_ID with the Close label and is the default button, so pressing
        // Close or Enter ends the dialog with OK.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
    
}
