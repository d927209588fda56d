/*
 * Lists the user's pending shared-folder invitations in a tree with Accept and Decline columns.
 * Each column's editing support calls the matching service method on the clicked invitation.
 * refresh then rebuilds the input from the service, so the tree follows the service after every
 * action. The main column has weight 4 against 1 for each action column, so it takes two thirds of
 * the width.
 */
package elderex.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

import t3.elderex.FolderInvitation;
import t3.elderex.folders.EldeRexService;
import app.utils.TreePanel;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.tree.DelegatingLabelProvider;
import t3.utils.widgets.WidgetUtils;

public class InvitationsTreePanel extends TreePanel {

    final Image acceptIcon = IconLoader.getImage(IconName.TickGreen);
    final Image declineIcon = IconLoader.getImage(IconName.DeclineColour);

    protected TreeViewerColumn acceptColumn;
    protected TreeViewerColumn declineColumn;

    public InvitationsTreePanel(Composite parent) {
        super(parent);
        // Padding is given in scaled pixels so that spacing follows the display scaling.
        paddingSmall = WidgetUtils.scaled(5);
        paddingMedium = WidgetUtils.scaled(7);
        paddingLarge = WidgetUtils.scaled(10);

        columnLayout.setColumnData(mainColumn.getColumn(), new ColumnWeightData(4));

        acceptColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        columnLayout.setColumnData(acceptColumn.getColumn(), new ColumnWeightData(1));
        acceptColumn.getColumn().setText("Accept");
        acceptColumn.setLabelProvider(createStatusLabelProvider("Accept", acceptIcon));
        // The method reference is cast to Consumer<FolderInvitation> so that it can be passed as
        // the raw Consumer that createEditingSupport accepts.
        acceptColumn.setEditingSupport(createEditingSupport(
                (Consumer<FolderInvitation>) EldeRexService.INSTANCE::acceptSharedFolderInvitation));

        declineColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        columnLayout.setColumnData(declineColumn.getColumn(), new ColumnWeightData(1));
        declineColumn.getColumn().setText("Decline");
        declineColumn.setLabelProvider(createStatusLabelProvider("Decline", declineIcon));
        declineColumn.setEditingSupport(createEditingSupport(
                (Consumer<FolderInvitation>) EldeRexService.INSTANCE::declineSharedFolderInvitation));

        // The first load happens only after both action columns exist.
        refresh();
    }

    final void refresh() {
        treeViewer.setInput(buildInvitations());
    }
    
    /**
     * Wraps each invitation from the service in an InvitationItem. An empty result gives an empty
     * array and so an empty tree.
     */
    private InvitationItem[] buildInvitations() {
        List list = new ArrayList();
        EldeRexService.INSTANCE.getEldeRexFolderInvitations()
            .forEach(delegate->list.add(new InvitationItem(delegate)));
        return (InvitationItem[]) list.toArray(InvitationItem[]::new);
    }

    /**
     * Only the heading and icon differ between the Accept and Decline renderings, and both
     * delegate to a plain ColumnLabelProvider.
     */
    private DelegatingStyledCellLabelProvider createStatusLabelProvider(String heading, Image icon) {
        return new InvitationLabelProvider(
                this,
                new DelegatingLabelProvider(
                        new ColumnLabelProvider()), icon, heading);
    }

    private EditingSupport createEditingSupport(Consumer onEdit) {
        return new InvitationActionEditingSupport(this, getTreeViewer(), onEdit);
    }
    


}
