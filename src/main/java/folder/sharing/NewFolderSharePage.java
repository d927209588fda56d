/*
 * Turns the sharing page into the first step of creating a shared folder. A name field comes
 * first, the invite controls are always shown, and the table starts with the current user as
 * administrator instead of fetched permissions. Every edit stores the trimmed name in folderName,
 * which canNavigate and validate check before the wizard moves on.
 */
package folder.sharing;

import com.google.api.client.util.Strings;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import elderex.ui.ShareMember;
import t3.sharing.UserPermission;
import t3.sharing.AccessLevel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.WidgetFactory;
import t3.utils.gui.dialogs.account.profile.UserProfile;
import t3.utils.gui.wizard.ItemHelper;
import t3.utils.naming.rules.messages.NameMessages;

public class NewFolderSharePage extends FolderSharePage
{
    private Text nameText;
    private String folderName = "";

    protected NewFolderSharePage()
    {
        // No folder exists yet, so every folder-dependent path in the parent sees null.
        super(null);
        t3.utils.analytics.UsageTracker.INSTANCE.logCreateNewSharedFolder();
    }

    @Override
    protected void buildContent(Composite parent)
    {
        buildNameField(parent);
        SwtUtils.createSeparator(parent);
        // The return value is ignored because getAccessLevel returns null here, so the controls
        // are always built; the table gets no access label.
        buildShareControls(parent);
        buildPermissionsTable(parent, null);
    }

    protected void buildNameField(Composite parent)
    {
        Label nameLabel = new Label(parent, SWT.NONE);
        nameLabel.setText("Enter a name for the shared folder");
        nameLabel
                .setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        nameLabel.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        nameText = (Text) WidgetFactory.TEXT.create(parent);
        nameText.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        nameText.addModifyListener(e -> folderName = nameText.getText().trim());
    }

    @Override
    protected AccessLevel getAccessLevel()
    {
        return null;
    }

    @Override
    protected String getHeaderText()
    {
        return "Invite other people to join this folder";
    }

    @Override
    protected void loadPermissions()
    {
        // Runs synchronously on the UI thread before the table is created, so the owner is already
        // in the list the table is built with.
        UserPermission ownerPermission = new UserPermission(
                t3.common.account.AccountManager.INSTANCE.getCurrentUserEmail(), AccessLevel.ADMIN);
        ownerPermission.setName(UserProfile.getCurrent().getFullName());
        ownerPermission.setCurrentUser(true);
        permissions.add(new ShareMember(ownerPermission));
    }

    @Override
    public boolean canFlipToNextPage()
    {
        return true;
    }

    @Override
    public boolean canNavigate()
    {
        // Only the page on screen may navigate. While the field exists, the name must be non-empty
        // and at most 125 characters; for example, 126 characters brings up the too-long message.
        if (isCurrentPage())
        {
            if (!SwtUtils.isDisposed(nameText))
            {
                if (Strings.isNullOrEmpty(folderName))
                {
                    showError("Folder name cannot be empty");
                    return false;
                }
                if (folderName.length() > 125)
                {
                    showError(NameMessages.tooLong("folder"));
                    return false;
                }
            }
            return getNextPage() != null;
        }
        return false;
    }

    @Override
    public String validate() throws ItemHelper
    {
        // Because the stored name is trimmed, a name of only spaces is also rejected here before
        // the parent's checks run.
        if (folderName.isEmpty())
        {
            return "Folder name cannot be empty";
        }
        else
        {
            return super.validate();
        }
    }

    public String getFolderName()
    {
        return folderName;
    }
}
