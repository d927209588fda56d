/*
 * Builds a settings panel that shows the current account's profile and a scrollable list of
 * licenses, and handles sign-out, license import and refresh. The constructor builds the profile
 * section and then the license section, and each fills itself from AccountManager through
 * updateAccountView and refreshLicenseList. Listener objects built with this panel call back into
 * its package-visible fields and methods. Background and follow-up work ends in
 * reloadAccountAndNotify. It queues a refresh of global license state through SwtUtils.asyncExec
 * and then, if the panel is not disposed, rebuilds the view and runs the refresh callback. Status
 * composites are shown or hidden by toggling visibility together with GridData.exclude, so hidden
 * ones take no space.
 */
package t3.utils.gui.licensing;

import static t3.utils.widgets.GridDataBuilder.gridData;
import static t3.utils.widgets.GridLayoutBuilder.gridLayout;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountManager;
import t3.common.account.AccountSession;
import t3.common.account.WebUrls;
import t3.common.license.LicenseInfo;
import t3.common.license.dialog.ImportLicenseDialog;
import t3.common.license.free.FreeLicense;
import t3.eldanex.gui.AppWindow;
import eldanex.mongodb.app.AppLicenseState;
import app.utils.BundleInfo;
import app.utils.OperatingSystem;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.settings.PanelBase;
import t3.utils.gui.dialogs.settings.account.AccountInfo;
import t3.utils.gui.dialogs.settings.account.LicenseWidget;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.lifecycle.ApplicationRestarter;
import t3.utils.swt.SwtUtils;

public class AccountLicensePanel extends PanelBase {
    private static final boolean DEBUG_ENABLED = false;

    /**
     * Receives the current AccountInfo at the end of every license list rebuild, including the
     * first one during construction.
     */
    private Consumer<AccountInfo> onAccountChanged;
    /**
     * Package-private, unlike most neighbouring fields, so code in the same package can reach
     * these widgets.
     */
    Composite signedOutSection;
    Composite signedInSection;
    Label emailLabel;
    private Composite statusContainer;
    Composite checkingSection;
    Link loginCodeLink;
    private Composite licenseListComposite;
    /**
     * Holds exactly the widgets that refreshLicenseList created in licenseListComposite; each
     * rebuild disposes them and clears the list before adding new ones.
     */
    private List<LicenseWidget> licenseWidgets = new ArrayList<>();
    private ScrolledComposite licenseScroller;
    private Link addLegacyLink;
    private Composite licenseContent;
    private Label fullNameLabel;
    /**
     * Run after each reload, but only while the panel content is not disposed.
     */
    private Runnable refreshCallback;

    public AccountLicensePanel(Composite parent, Consumer<AccountInfo> onAccountChanged, Runnable refreshCallback) {
        super(parent);
        this.onAccountChanged = onAccountChanged;
        this.refreshCallback = refreshCallback;
        // Called here rather than earlier because refreshLicenseList, reached from createContents,
        // calls onAccountChanged.accept, so both callbacks must be assigned first or the build
        // fails with a null callback.
        createContents(container);
    }

    @Override
    protected void createContents(Composite parent) {
        Composite layout = new Composite(parent, SWT.NONE);
        layout.setLayout(gridLayout().margins(25, 0).spacing(-1, 5).build());
        layout.setLayoutData(gridData().setGrab(true, false).build());
        // Stored in the shared content field, which later supplies the shell, the disposal check
        // and the top-level relayout.
        content = layout;

        buildProfileSection(layout);
        addSeparator(layout);
        buildLicenseSection(layout);
    }

    private void buildProfileSection(Composite layout) {
        Composite section = new Composite(layout, SWT.NONE);
        section.setLayout(gridLayout().spacing(-1, 10).margins(5, 5).extendedMargins(0, 0, 0, 10).build());
        section.setLayoutData(gridData().setGrab(true, false).build());

        Composite header = new Composite(section, SWT.NONE);
        header.setLayout(gridLayout().margins(5, 5).build());
        header.setLayoutData(gridData().setGrab(true, false).build());
        // The label is created inside the supplier given to addSearchable, which pairs the
        // searchable text with its control.
        addSearchable(()-> {
            Label sectionHeader = new Label(header, SWT.NONE);
            sectionHeader.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            String title = "My profile";
            sectionHeader.setText(title);
            return new Pair<>(title, sectionHeader);
        });

        Composite main = new Composite(section, SWT.NONE);
        main.setLayout(gridLayout().numColumns(2).margins(5, 0).spacing(5, 5).build());
        main.setLayoutData(gridData().setGrab(true, false).build());

        Label avatar = new Label(main, SWT.NONE);
        avatar.setImage(IconLoader.getImage(IconName.ProfileBig));
        avatar.setLayoutData(gridData().setAlignment(SWT.FILL, SWT.TOP).build());

        statusContainer = new Composite(main, SWT.NONE);
        statusContainer.setLayout(gridLayout().build());
        statusContainer.setLayoutData(gridData().setGrab(true, false).build());

        signedOutSection = new Composite(statusContainer, SWT.NONE);
        signedOutSection.setLayout(gridLayout().extendedMargins(5, 5, 0, 5).spacing(0, 3).build());
        // Each status section starts both invisible and excluded, so it takes no grid space until
        // updateAccountView flips both flags.
        signedOutSection.setLayoutData(gridData().setGrab(true, false).setExclude(true).build());
        signedOutSection.setVisible(false);

        Label title = new Label(signedOutSection, SWT.NONE);
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        title.setText("Acme Suite User");
        title.setLayoutData(gridData().setAlignment(SWT.FILL, SWT.TOP).build());

        // One session object is shared by the sign-in link listener and the login-code link
        // listener.
        AccountSession accountSession = new AccountSession();
        addSearchable(()-> {
            String subTitle = "Sign up or log in to My Acme account";
            Link subTitleLink = new Link(signedOutSection, SWT.NONE);
            subTitleLink.setText("<a>" + subTitle + "</a>");
            subTitleLink.addSelectionListener(new SignInLinkListener(this, accountSession));
            return new Pair<>(subTitle, subTitleLink);
        });

        signedInSection = new Composite(statusContainer, SWT.NONE);
        signedInSection.setLayout(gridLayout().extendedMargins(5, 5, 0, 5).spacing(0, 3).build());
        signedInSection.setLayoutData(gridData().setGrab(true, false).setExclude(true).build());
        signedInSection.setVisible(false);

        fullNameLabel = new Label(signedInSection, SWT.NONE);
        fullNameLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        fullNameLabel.setLayoutData(gridData().setAlignment(SWT.FILL, SWT.TOP).build());

        Composite emailComposite = new Composite(signedInSection, SWT.NONE);
        emailComposite.setLayout(gridLayout().numColumns(2).build());
        emailComposite.setLayoutData(gridData().build());

        emailLabel = new Label(emailComposite, SWT.NONE);
        emailLabel.setLayoutData(gridData().setAlignment(SWT.FILL, SWT.CENTER).build());

        //Copy email to clipboard Button
        ToolBar toolbar = new ToolBar(emailComposite, SWT.FLAT | SWT.RIGHT);
        toolbar.setLayoutData(gridData().setAlignment(SWT.FILL, SWT.CENTER).build());
        ToolItem linkBtn = new ToolItem(toolbar, SWT.PUSH);
        linkBtn.setImage(IconLoader.getImage(IconName.Copy));
        linkBtn.addSelectionListener(new CopyEmailListener(this));
        linkBtn.setToolTipText("Copy email");

        addSearchable(()-> {
            String subTitle = "Edit my profile";
            Link subTitleLink = new Link(signedInSection, SWT.NONE);
            subTitleLink.setText("<a href=\"" + WebUrls.INSTANCE.getMyProfile() + "\">" + subTitle + "</a>");
            SwtUtils.enableLinkNavigation(subTitleLink);
            return new Pair<>(subTitle, subTitleLink);
        });

        addSearchable(()-> {
            String subTitle = "Sign out";
            Link subTitleLink = new Link(signedInSection, SWT.NONE);
            subTitleLink.setText("<a>" + subTitle + "</a>");
            subTitleLink.addSelectionListener(new SignOutLinkListener(this));
            return new Pair<>(subTitle, subTitleLink);
        });

        checkingSection = new Composite(statusContainer, SWT.NONE);
        checkingSection.setLayout(gridLayout().spacing(0, 0).build());
        checkingSection.setLayoutData(gridData().setGrab(true, false).setExclude(true).build());
        checkingSection.setVisible(false);

        Label checkingLabel = new Label(checkingSection, SWT.WRAP);
        checkingLabel.setLayoutData(gridData().build());
        checkingLabel.setText("Checking license status...");

        // Starts hidden and excluded, and spans both columns of the avatar/status grid when shown.
        loginCodeLink = new Link(main, SWT.NONE);
        loginCodeLink.setText("<a href=\"manually-enter-login-code\">Click here if your browser asks you to paste a login code</a>");
        loginCodeLink.addSelectionListener(new LoginCodeLinkListener(this, accountSession));
        loginCodeLink.setLayoutData(gridData().setSpan(2, 1).setExclude(true).build());
        loginCodeLink.setVisible(false);

        // Fills the status area from the current account as soon as the widgets exist.
        updateAccountView();
    }

    /**
     * Shows either the signed-in or the signed-out section and always hides the checking section.
     * For example, a signed-in account with an empty full name gets the name label hidden and
     * excluded, so no blank row remains above the email. The email label is only rewritten when
     * the account has a non-empty email; its text comes from getAccountDetails, and otherwise the
     * previous text stays.
     */
    private void updateAccountView() {
        AccountInfo account = AccountManager.getAccountInfo();

        if (account.isSignedIn()) {
            String value = account.getFullName();
            if (Strings.isNullOrEmpty(value)) {
                fullNameLabel.setVisible(false);
                ((GridData) fullNameLabel.getLayoutData()).exclude = true;
            } else {
                fullNameLabel.setVisible(true);
                ((GridData) fullNameLabel.getLayoutData()).exclude = false;
                fullNameLabel.setText(value);
            }

            if (!Strings.isNullOrEmpty(account.getEmail())) {
                emailLabel.setText(AccountManager.getAccountDetails().getEmail());
            }

            signedOutSection.setVisible(false);
            ((GridData) signedOutSection.getLayoutData()).exclude = true;

            checkingSection.setVisible(false);
            ((GridData) checkingSection.getLayoutData()).exclude = true;

            signedInSection.setVisible(true);
            ((GridData) signedInSection.getLayoutData()).exclude = false;
        } else {
            signedInSection.setVisible(false);
            ((GridData) signedInSection.getLayoutData()).exclude = true;

            checkingSection.setVisible(false);
            ((GridData) checkingSection.getLayoutData()).exclude = true;

            signedOutSection.setVisible(true);
            ((GridData) signedOutSection.getLayoutData()).exclude = false;
        }

        // Exclude flags only take effect on the next layout, so all descendants are laid out again
        // after the sections change.
        content.layout(true, true);
    }

    /**
     * Runs the license check on its own named thread so the UI is not blocked. Any exception is
     * logged at debug level and swallowed, and the reload runs whether or not the check succeeded.
     */
    final void checkLicenseAsync() {
        new Thread(()-> {
            try {
                AccountManager.getLicenseChecker().check();
            } catch (Exception e) {
                Logger.debug(e);
            }
            reloadAccountAndNotify();
        }, "Check account-based license status").start();
    }

    /**
     * Once the user confirms, the whole application restarts if no AppWindow instance exists or
     * the current license is invalid; otherwise only the main window reloads.
     */
    final void onSignOutRequested() {
        if (confirmSignOut()) {
            if (!isDataManagerRunning() || hasInvalidLicense()) {
                ApplicationRestarter.getInstance().restartApplication();
            } else {
                ApplicationRestarter.getInstance().reloadMainWindow();
            }
        }
    }

    /**
     * On confirmation this already logs the user out, closes the panel's shell and queues a reload
     * before returning true. Because the shell is closed, the queued reload usually finds the
     * content disposed and then skips the panel updates.
     */
    private boolean confirmSignOut() {
        Shell shell = content.getShell();
        String title = "Sign out";
        String msg = "Please confirm that you want to sign out from your Acme Account.";
        if (MessageBoxes.confirm(shell, title, msg)) {
            AccountManager.getAuthService().logUserOut();
            container.getShell().close();
            reloadAccountAndNotify();
            return true;
        } else {
            return false;
        }
    }

    private boolean isDataManagerRunning() {
        return AppWindow.getInstance() != null;
    }

    private boolean hasInvalidLicense() {
        // Wraps the single current license in a list, so the result is true only when that
        // license's status reports invalid.
        List<LicenseInfo> licenses = Collections.singletonList(AccountManager.getLicenseService().getCurrentLicense());
        return licenses.stream().anyMatch(lic -> lic.getStatus().isInvalid());
    }

    /**
     * Global refreshes always run: the bundle license, the main window if it exists, and
     * AppLicenseState. Panel updates follow only if content is still alive. On Windows the view
     * and list rebuild is skipped, but refreshCallback still runs.
     */
    private void reloadAccountAndNotify() {
        SwtUtils.asyncExec(()-> {
            BundleInfo.refreshLicense();

            AppWindow appWindow = AppWindow.getInstance();
            if (appWindow != null) {
                appWindow.refreshLicenseState();
            }
            AppLicenseState.refresh();
            if (!content.isDisposed()) {
                if (!OperatingSystem.isWindows()) {
                    updateAccountView();
                    refreshLicenseList();
                }

                refreshCallback.run();
            }
        });
    }

    /**
     * Builds the license toolbar, a vertically scrolling list area and the legacy-license link,
     * then fills the list. Scroll sizing depends on refreshLicenseList setting a minimum size
     * afterwards.
     */
    private void buildLicenseSection(Composite layout) {
        Composite section = new Composite(layout, SWT.NONE);
        section.setLayout(gridLayout().spacing(-1, 5).margins(5, 5).extendedMargins(0, 0, 0, 10).build());
        section.setLayoutData(gridData().setGrab(true, true).build());

        Composite header = new Composite(section, SWT.NONE);
        header.setLayout(gridLayout().margins(5, 5).build());
        header.setLayoutData(gridData().setGrab(true, false).build());
        addSearchable(()-> {
            Label sectionHeader = new Label(header, SWT.NONE);
            sectionHeader.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            String title = "My licenses and trials";
            sectionHeader.setText(title);
            return new Pair<>(title, sectionHeader);
        });

        Composite main = new Composite(section, SWT.NONE);
        main.setLayout(gridLayout().margins(0, 0).spacing(10, 0).build());
        main.setLayoutData(gridData().setGrab(true, true).build());

        Composite toolbarContainer = new Composite(main, SWT.NONE);
        toolbarContainer.setLayout(gridLayout().margins(5, 5).build());
        toolbarContainer.setLayoutData(gridData().setAlignment(SWT.LEFT, SWT.FILL).setGrab(false, false).build());
        ToolBar toolbar = new ToolBar(toolbarContainer, SWT.FLAT | SWT.RIGHT);
        toolbar.setLayoutData(gridData().setGrab(true, false).build());

        String manageTooltip = "Manage license";
        ToolItem manageButton = new ToolItem(toolbar, SWT.PUSH);
        manageButton.setImage(IconLoader.getImage(IconName.CogWheel));
        manageButton.setText(manageTooltip);
        manageButton.addSelectionListener(new ManageLicenseListener(this));

        String refreshTooltip = "Refresh list";
        ToolItem refreshButton = new ToolItem(toolbar, SWT.PUSH);
        refreshButton.setImage(IconLoader.getImage(IconName.Refresh));
        refreshButton.setText(refreshTooltip);
        refreshButton.addSelectionListener(new RefreshLicensesListener(this));

        String copyLicenseInfoTooltip = "Copy license info to clipboard";
        ToolItem copyInfoButton = new ToolItem(toolbar, SWT.PUSH);
        copyInfoButton.setImage(IconLoader.getImage(IconName.Copy));
        copyInfoButton.setText(copyLicenseInfoTooltip);
        copyInfoButton.addSelectionListener(new CopyLicenseInfoListener(this));

        // Sets the toolbar text colour from the theme, falling back to system black, except on
        // Linux with a dark theme.
        if (!OperatingSystem.isLinux() || !ThemeSettings.INSTANCE.isDarkTheme()) {
            toolbar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }

        // Registers the whole toolbar as one searchable entry whose text is the three button
        // labels joined without separators.
        addSearchable(()-> new Pair<>(manageTooltip + refreshTooltip + copyLicenseInfoTooltip, toolbar));

        licenseScroller = new ScrolledComposite(main, SWT.V_SCROLL);
        licenseScroller.setLayoutData(gridData().setGrab(true, true).build());

        licenseContent =  new Composite(licenseScroller, SWT.NONE);
        licenseContent.setLayout(gridLayout().margins(7, 5).build());
        licenseContent.setLayoutData(gridData().setGrab(true, false).build());
        licenseListComposite = new Composite(licenseContent, SWT.NONE);
        licenseListComposite.setLayout(gridLayout().build());
        licenseListComposite.setLayoutData(gridData().setGrab(true, false).build());

        Composite addLegacyContainer = new Composite(main, SWT.NONE);
        addLegacyContainer.setLayout(gridLayout().margins(5, 5).build());
        addLegacyContainer.setLayoutData(gridData().setAlignment(SWT.LEFT, SWT.FILL).setGrab(false, false).build());
        addSearchable(()-> {
            String subTitle = "Add a legacy license";
            addLegacyLink = new Link(addLegacyContainer, SWT.NONE);
            addLegacyLink.setText("<a>" + subTitle + "</a>");
            addLegacyLink.setLayoutData(gridData().setAlignment(SWT.LEFT, SWT.FILL).setGrab(false, false).build());
            addLegacyLink.addSelectionListener(new AddLegacyLicenseListener(this));
            return new Pair<>(subTitle, addLegacyLink);
        });

        // The content is attached after its children exist, and it expands in both directions to
        // fill the viewport; the minimum size set in refreshLicenseList then decides when the
        // vertical scrollbar appears.
        licenseScroller.setContent(licenseContent);
        licenseScroller.setExpandHorizontal(true);
        licenseScroller.setExpandVertical(true);

        refreshLicenseList();
    }

    /**
     * Rebuilds the license widgets from AccountManager.getLicenses(true) and resizes the scroller.
     * Worked example on Mac with three licenses, one a FreeLicense: the extra space is 10 and the
     * header height is 30 × 3 = 90, so the minimum height is the content height + 100. On Windows
     * with one license, the header height is 50 and the extra space is 0.
     */
    private void refreshLicenseList() {
        for (LicenseWidget license : licenseWidgets) {
            if (!SwtUtils.isDisposed(license)) {
                license.dispose();
            }
        }
        licenseWidgets.clear();

        // Stays 0 unless at least one license is a FreeLicense and the platform is not Windows;
        // then it is 10 on Mac and 20 elsewhere.
        int extraSpaceForVScrollbar = 0;
        List<LicenseInfo> licenses = AccountManager.getLicenses(true);
        for (LicenseInfo license : licenses) {
            // Each widget gets reloadAccountAndNotify as its callback, so actions inside a widget
            // trigger the full reload path.
            licenseWidgets.add(LicenseWidget.create(licenseListComposite, license, this::reloadAccountAndNotify));
            if (license instanceof FreeLicense) {
                if (!OperatingSystem.isWindows()) {
                    extraSpaceForVScrollbar = OperatingSystem.isMac() ? 10 : 20;
                }
            }
        }

        // Layout runs from the innermost composite outwards so that computeSize below measures the
        // new widgets.
        licenseListComposite.layout(true, true);
        licenseContent.layout(true, true);
        licenseScroller.layout(true, true);

        int headerHeight = OperatingSystem.isMac() ? 30 : 50;
        if (OperatingSystem.isMac() || OperatingSystem.isLinux()) {
            // The per-widget multiplication applies only on Mac and Linux and only with more than
            // one widget; Windows keeps a flat 50.
            if (licenseWidgets.size() > 1) {
                headerHeight = licenseWidgets.size() * headerHeight;
            }
        }

        int minHeight = licenseContent.computeSize(-1, -1).y + headerHeight + extraSpaceForVScrollbar;
        // The width comes from the current size rather than a computed one, so only height drives
        // scrolling, which fits the scroller having only a vertical bar.
        int minWidth = licenseContent.getSize().x;
        licenseScroller.setMinSize(minWidth, minHeight);
        // Notifies the owner after every rebuild with freshly read account info.
        onAccountChanged.accept(AccountManager.getAccountInfo());
    }

    /**
     * Refreshes the bundle license and rebuilds the list only when the dialog returns OK; a cancel
     * changes nothing. This path does not go through reloadAccountAndNotify, so refreshCallback is
     * not run here.
     */
    private void importLicense() {
        ImportLicenseDialog dialog = new ImportLicenseDialog(content.getShell());
        if (dialog.open() == Window.OK) {
            BundleInfo.refreshLicense();
            refreshLicenseList();
        }
    }

    /**
     * A managed license blocks import with an error box, and the import dialog never opens.
     */
    final void onImportLicenseRequested() {
        if (AccountManager.getLicenseService().isManagedLicense()) {
            Shell shell = content.getShell();
            String title = "Cannot Import a New License";
            String message = "Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your license has expired.";
            MessageBoxes.showError(shell, title, message);
        } else {
            importLicense();
        }
    }

    /**
     * No work happens on activation or deactivation; refreshes come only from the reload and
     * rebuild methods.
     */
    @Override
    protected void onDeactivate() {
    }

    @Override
    public void onActivate() {
    }
}
