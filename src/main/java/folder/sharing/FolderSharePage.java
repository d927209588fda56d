/*
 * Builds the folder sharing page. Admins and pages without a folder get an email combo with an
 * invite button, and every page gets an access header and a permissions table. Suggested users and
 * existing folder permissions load on background threads and are handed to widgets on the UI
 * thread. The permissions list is the shared state: invite and addPermission append to it,
 * refreshPermissions and the table's change callback push it back into the table, and getUsers and
 * getPermissionCount read it.
 */
package folder.sharing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.validator.routines.EmailValidator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.sharing.ResourceUser;
import t3.sharing.SharedFolder;
import t3.sharing.AccessLevel;
import t3.sharing.api.SharingApi;
import elderex.ui.ShareMember;
import elderex.ui.UserAccessTreePanel;
import t3.sharing.UserPermission;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.transfer.BaseWizardPage;
import app.utils.OperatingSystem;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

public class FolderSharePage extends BaseWizardPage
{
    /**
     * The combo and the invite button stay null when buildShareControls returns early for
     * non-admins.
     */
    protected Combo emailCombo;
    protected ToolItem inviteButton;
    /**
     * Filled from a background thread with suggested users; its order matches the combo items, so
     * selectedIndex indexes into it.
     */
    private final List<ResourceUser> suggestions = new ArrayList<>();
    private SharedFolder folder;
    protected UserAccessTreePanel permissionsTable;
    /**
     * Members shown in the table, appended to by invites, loaded permissions and subclasses.
     */
    protected List<ShareMember> permissions = new ArrayList<>();

    /**
     * Index of the combo item last picked from the list, or -1 when nothing was picked or the text
     * has changed since.
     */
    private int selectedIndex = -1;

    protected FolderSharePage(SharedFolder folder)
    {
        super("");
        this.folder = folder;
    }

    @Override
    protected void createContents(Composite page)
    {
        Composite folderShare = new Composite(page, SWT.NONE);
        folderShare.setLayout(GridLayoutFactory.create().build());
        folderShare.setLayoutData(GridDataBuilder.createFill().grab(true, true).build());
        buildContent(folderShare);
    }

    protected void buildContent(Composite parent)
    {
        // The separator is added only when share controls were built, so read-only viewers see no
        // empty gap.
        if (buildShareControls(parent))
        {
            SwtUtils.createSeparator(parent);
        }

        Composite accessLabel = buildAccessLabel(parent);
        buildPermissionsTable(parent, accessLabel);
    }

    protected boolean buildShareControls(Composite parent)
    {
        AccessLevel accessLevel = getAccessLevel();
        // A null level, as on a page with no folder, is treated like admin; any other non-admin
        // level gets no invite controls.
        if (accessLevel != null && accessLevel != AccessLevel.ADMIN)
        {
            return false;
        }
        // The header label spans all columns, the combo all but one, and the toolbar the last one,
        // so the column count sets how much of the row the combo takes.
        int columns = OperatingSystem.isLinux() ? 4 : 5;
        Composite contentHeader = new Composite(parent, SWT.NONE);
        contentHeader.setLayout(GridLayoutFactory.create().columns(columns).equalWidth(true).build());
        contentHeader.setLayoutData(GridDataBuilder.create().build());

        Label shareFolderLabel = new Label(contentHeader, SWT.NONE);
        shareFolderLabel.setText(getHeaderText());
        shareFolderLabel
                .setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        shareFolderLabel.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .span(columns, 1)
                .grab(true, false)
                .build());

        emailCombo = new Combo(contentHeader, SWT.DROP_DOWN | SWT.FLAT);
        emailCombo.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .span(columns - 1, 1)
                .grab(true, false)
                .build());
        emailCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> selectedIndex = emailCombo.getSelectionIndex()));
        emailCombo.addModifyListener(e -> selectedIndex = -1);
        // Pressing Return in the combo invites just as the button does.
        emailCombo.addTraverseListener(e ->
        {
            if (e.detail == SWT.TRAVERSE_RETURN)
            {
                invite();
            }
        });

        CompletableFuture.supplyAsync(SharingApi::getSuggestedUsers) // load suggestions in the background
                .thenAccept(l ->
                {
                    // The list is filled on the background thread, while setItems is posted to the
                    // combo's UI thread, so the items appear once the fetch completes.
                    suggestions.addAll(l);
                    SwtUtils.asyncExec(emailCombo, () -> emailCombo.setItems(
                            suggestions.stream().map(ResourceUser::toString).toArray(String[]::new)));
                });

        ToolBar inviteBar = (ToolBar) WidgetFactory.TOOLBAR.create(contentHeader);
        inviteBar.setLayout(GridLayoutFactory.create().build());
        inviteBar.setLayoutData(GridDataBuilder.create()
                .align(SWT.RIGHT, SWT.CENTER)
                .span(1, 1).grab(true, false).build());

        inviteButton = new ToolItem(inviteBar, SWT.PUSH);
        inviteButton.setText("&Invite person");
        inviteButton.setImage(IconLoader.get(IconName.Add));
        inviteButton.addSelectionListener(new InviteListener(this));
        return true;
    }

    protected String getHeaderText()
    {
        return "Share this folder with other people";
    }

    protected Composite buildAccessLabel(Composite parent)
    {
        Composite permissionsHeader = new Composite(parent, SWT.NONE);
        permissionsHeader.setLayout(GridLayoutFactory.create().build());
        permissionsHeader.setLayoutData(GridDataBuilder.create().build());

        Label whoHasAccessLabel = new Label(permissionsHeader, SWT.NONE);
        whoHasAccessLabel.setText(
                (getAccessLevel() == AccessLevel.ADMIN ? "Manage access to this folder" : "View access to this folder"));
        whoHasAccessLabel.setLayoutData(GridDataBuilder.create().build());
        whoHasAccessLabel.setFont(
                JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        return permissionsHeader;
    }

    protected void buildPermissionsTable(Composite parent, Composite whoHasAccessLabel)
    {
        // Loaded before the table is built, because the table is constructed with this list, which
        // NewFolderSharePage fills synchronously.
        loadPermissions();
        Composite permissionsComposite = new Composite(parent, SWT.NONE);
        permissionsComposite.setLayout(GridLayoutFactory.create().build());
        permissionsComposite.setLayoutData(GridDataBuilder.createFill().grab(true, true).build());

        permissionsTable = new UserAccessTreePanel(permissionsComposite, whoHasAccessLabel,
                getAccessLevel(), permissions);
        // Any edit made in the table pushes the whole shared list back into it.
        permissionsTable.setOnChange(p -> refreshPermissions());
    }

    protected void loadPermissions()
    {
        if (folder != null)
        {
            // Permissions are fetched in the background, then appended to the shared list and
            // pushed to the table on the UI thread, where the table field is read once it is built.
            CompletableFuture.supplyAsync(() -> SharingApi.getFolderPermissions(folder.getId().toHexString()))
                    .thenAccept(perms ->
                    {
                        SwtUtils.asyncExec(() -> SwtUtils.asyncExec(permissionsTable,
                                () ->
                                {
                                    for (UserPermission p : perms)
                                    {
                                        permissions.add(new ShareMember(p));
                                    }
                                    permissionsTable.applyMembers(permissions);
                                }));
                    });
        }
    }

    protected AccessLevel getAccessLevel()
    {
        // Null when there is no folder, which callers treat as full control.
        return folder != null ? folder.getAccessLevel() : null;
    }

    public void setEnabled(boolean enabled)
    {
        emailCombo.setEnabled(enabled);
        inviteButton.setEnabled(enabled);
        permissionsTable.setEnabled(enabled);
    }

    public String getEmail()
    {
        return emailCombo.getText();
    }

    private boolean isEmailValid()
    {
        return EmailValidator.getInstance().isValid(getEmail());
    }

    protected void invite()
    {
        // A picked suggestion takes priority over the typed text, and in either case a new member
        // starts with read-only access.
        if (selectedIndex != -1 && !suggestions.isEmpty())
        {
            ResourceUser resourceUser = suggestions.get(selectedIndex);
            UserPermission permission = resourceUser.toPermission();
            permission.setAccessLevel(AccessLevel.READONLY);
            addPermission(permission);
        }
        else if (isEmailValid())
        {
            addPermission(new UserPermission(getEmail(), AccessLevel.READONLY));
        }
        else
        {
            showError("Enter a valid email address.");
        }
    }

    private void addPermission(UserPermission permission)
    {
        // Duplicates are found by comparing email addresses without regard to case, and are
        // refused with a message instead of being added.
        if (permissions.stream()
                .anyMatch(member -> member.getPermission().getEmail().equalsIgnoreCase(permission.getEmail())))
        {
            showError("This folder is already shared with provided email address. "
                    + "Please check again or update the access rights in the table below.");
        }
        else
        {
            ShareMember sharePermission = new ShareMember(permission);
            permissions.add(sharePermission);
            // On success the combo is cleared and the table is redrawn from the list.
            emailCombo.setText("");
            refreshPermissions();
        }
    }

    private void refreshPermissions()
    {
        permissionsTable.setMembers(permissions);
    }

    protected void showError(String message)
    {
        // Shows the message in a wrapping Link so that any anchor markup in it becomes clickable,
        // with a single OK button.
        MessageBoxes.showCustom(getShell(), "Error", page ->
        {
            Composite dlg = new Composite(page, SWT.NONE);
            dlg.setLayout(GridLayoutFactory.create().build());
            Link link = new Link(dlg, SWT.WRAP);
            link.setLayoutData(GridDataBuilder.create()
                    .align(SWT.FILL, SWT.BEGINNING)
                    .grab(true, false).build());
            link.setText(message);
            SwtUtils.enableLinks(link);
            return dlg;
        }, 1, new String[] { "OK" }, 0);
    }

    public List getUsers()
    {
        // Returns each member's UserPermission in list order, as a raw List.
        Stream users = permissions.stream().map(ShareMember::getPermission);
        return (List) users.collect(Collectors.toList());
    }

    public int getPermissionCount()
    {
        return permissions.size();
    }

    /**
     * Sends the whole permission list for the folder in one call and returns true only on success.
     */
    public static boolean applyPermissions(SharedFolder folder, List permissions,
            Consumer errorHandler, Shell parent)
    {
        t3.common.account.api.ApiResponse resp = SharingApi.setFolderPermissions(folder.getId().toHexString(), permissions,
                errorHandler);
        // Any status up to and including 300 counts as success; for example, 204 returns true,
        // while 429 and a null response fall through to the messages below.
        if (resp != null && resp.getStatus() <= 300)
        {
            return true;
        }
        // Status 429 means too many requests and gets its own retry-later message; every other
        // failure, including a null response, gets the generic message about needing an
        // administrator.
        if (resp != null && resp.getStatus() == 429)
        {
            SwtUtils.syncExec(parent, () -> MessageBoxes.showError(parent, "Setting permissions failed",
                    "Too many requests. Please try again later."));
        }
        else
        {
            SwtUtils.syncExec(parent, () -> MessageBoxes.showError(parent, "Setting permissions failed",
                    "The given permissions could not be applied to the folder \""
                            + folder.getName() + "\". Please make sure there's at least one administrator."));
        }
        return false;
    }
}
