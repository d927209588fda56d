/*
 * Lets the user review an incoming Quick Share before keeping it. The dialog area shows a heading
 * and a message naming the sender and the resource. Below them sits a bordered details box with
 * the item's icon, its type, and server and security lines for database connections. The box also
 * shows upload and last-modified times, plus a query preview for bookmarks. The caller learns the
 * choice from open: ACCEPT_CODE, DECLINE_CODE or the cancel code. Only Decline is handled here;
 * the other buttons go through the base JFace handling.
 */
package app.sharing.ui;

import java.time.Instant;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.query.BookmarkPreview;
import t3.sharing.ConnectionType;
import t3.sharing.QuickShare;
import t3.sharing.ResourceItem;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.connman.DatabaseConnection;
import t3.utils.gui.dialogs.TreeViewerBase;
import t3.utils.gui.icons.IconLoader;
import t3.utils.time.DateFormats;

public class ReceiveQuickShareDialog extends TreeViewerBase {
    
    /**
     * Equals JFace's OK_ID and Window.OK, both 0, so Accept is passed on to the base handling,
     * which treats it as OK and makes open return 0.
     */
    public static final int ACCEPT_CODE = 0;
    /**
     * -1 differs from both OK (0) and CANCEL (1), so callers can tell a decline from a cancel.
     */
    public static final int DECLINE_CODE = -1;

    private final QuickShare quickShare;


    
    protected ReceiveQuickShareDialog(Shell parent, QuickShare qs) {
        super(parent);
        this.quickShare = qs;
        setDialogTitle("Receive Quick Share");
        setDialogSize(500, -1);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite)super.createDialogArea(parent);
        container.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        
        addHeading(container, String.format("Review resource: %s", quickShare.getName()));
        this.addLabel(container, String.format("%s would like to share the resource \"%s\" with you. Would you like to save this resource or dismiss the request?",  quickShare.getSender().getDisplayName(), quickShare.getName()));

        createResourceDetails(container);
        
        return container;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, ACCEPT_CODE, "Accept", false);
        createButton(parent, DECLINE_CODE, "Decline", false);
        // Cancel, not Accept or Decline, is the default button, so pressing Enter neither saves
        // nor dismisses the share.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
    }
    
    @Override
    protected boolean isResizable() {
        return false;
    }
    
    @Override
    protected void buttonPressed(int buttonId) {
        // Decline has no base handler, so this sets the return code itself and closes; every other
        // ID, including ACCEPT_CODE, goes to the base class.
        if (buttonId == DECLINE_CODE) {
            setReturnCode(DECLINE_CODE);
            close();
        } else
            super.buttonPressed(buttonId);
    }

    private void createResourceDetails(Composite container) {
        ResourceItem itemDetails = quickShare.getItem();
        Instant uploadedOn = quickShare.getUploadedOn();
        Instant lastModified = itemDetails.getLastModified();
        ConnectionType conn = quickShare.getType();
        
        // Two columns: the icon stays at the top left and the description column to its right
        // grabs the remaining width.
        Composite sectionComposite = new Composite(container, SWT.BORDER);
        sectionComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        sectionComposite.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).create());
        
        // An empty-text label serves only as the holder for the item's icon.
        Label icon = addLabel(sectionComposite, "");
        icon.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.TOP).span(1, 1).grab(false, true).create());
        icon.setImage(IconLoader.getImage(itemDetails.getIcon()));

        Composite descriptionSection = new Composite(sectionComposite, SWT.NONE);
        descriptionSection.setLayout(GridLayoutBuilder.fillDefaults().create());
        descriptionSection.setLayoutData(GridDataBuilder.fillDefaults().span(1, 1).grab(true, true).create());

        addLabel(descriptionSection, "Type: " + itemDetails.getTypeInfo().getDescription());
        
        // Both the connection type and the runtime class must match, so a database-typed item that
        // is not a DatabaseConnection shows no server or security lines.
        if (conn == ConnectionType.MONGODB_CONNECTION || conn == ConnectionType.SQL_CONNECTION)
            if (itemDetails instanceof DatabaseConnection) {
                DatabaseConnection dbConn = (DatabaseConnection) itemDetails;
                addLabel(descriptionSection, "DB Server: " + dbConn.getServerAddress());
                String  securityInfo = dbConn.getSecurityDescription();
                // An empty security description is shown as "none".
                addLabel(descriptionSection, "Security: " + (securityInfo.isEmpty() ? "none" : securityInfo));
            }
        
        // Missing timestamps are shown as "[unknown]" instead of being formatted.
        addLabel(descriptionSection, "Uploaded on: " + (uploadedOn == null ? "[unknown]" : DateFormats.format(uploadedOn)));        
        addLabel(descriptionSection, "Last modified: " + (lastModified == null ? "[unknown]" : DateFormats.format(lastModified)));
        
        if (conn == ConnectionType.BOOKMARK) {
            SwtUtils.addSeparator(descriptionSection);
            addLabel(descriptionSection, "Query preview:");
            Composite bookmarkComposite = new Composite(descriptionSection, SWT.NONE);
            bookmarkComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
            bookmarkComposite.setLayout(GridLayoutBuilder.fillDefaults().create());
            // Relies on every item of type BOOKMARK being a Bookmark; any other class would make
            // this cast throw ClassCastException.
            new BookmarkPreview(bookmarkComposite, SWT.BORDER).show((Bookmark)itemDetails);
             
        }
    }
}
