/*
 * Wires the Sharing menu to folder and quick-share actions, with Team Sharing availability checked
 * on the folder wizards and on invitations. It also runs one daemon thread that polls the sharing
 * service and dispatches each event to a handler built with this controller. Two concurrent maps
 * hold the invitations and quick shares already known, so an id already held is not announced
 * again. Notifications and quick-share dialogs are posted to the SWT thread with asyncExec, and
 * their callers do not wait for them.
 */
package app.sharing.ui;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import elderex.ui.CreateSharedFolderDialog;
import elderex.ui.FolderModel;
import elderex.ui.MongoAppController;
import t3.common.account.AccountSession;
import t3.common.licensing.gui.LicensePrompt;
import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.savedquery.SavedQueries;
import t3.eldanex.gui.savedquery.SavedQuery;
import t3.elderex.FolderInvitation;
import t3.elderex.folders.EldeRexService;
import t3.sharing.QuickShare;
import t3.sharing.ResourceItem;
import t3.sharing.SharedFolder;
import t3.sharing.api.SharingApi;
import t3.sharing.events.InvitationsRefreshEvent;
import t3.sharing.events.SharingEvent;
import t3.sharing.events.SharingEventListener;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.notifications.Notification;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.dialogs.notifications.UINotifications;
import t3.utils.swt.SwtUtils;
import t3.veltavio.connection.ConnectionConfig;

/**
 * Team sharing in the program: the Sharing menu, and the events of the team-sharing service
 * (read every few seconds while the signed-in account's licence includes Team Sharing), which
 * bring folder invitations and quick shares to the user.
 */
public class SharingController {

    /**
     * The one instance the menu starts; start keeps at most one poller thread for it.
     */
    public static final SharingController INSTANCE = new SharingController();
    static final long POLL_MILLIS = 5000;

    private final Map<String, FolderInvitation> invitations = new ConcurrentHashMap<>();
    private final Map<String, QuickShare> quickShares = new ConcurrentHashMap<>();
    /**
     * Built with this controller, and it receives every event the poller dispatches.
     */
    private final SharingEventListener eventHandler = new InvitationEventHandler(this);
    /**
     * Set once by start and never cleared, so each instance makes its poller at most once.
     */
    private Thread poller;

    SharingController() {
    }

    /** Fills the Sharing menu; reads the service's events when sharing is available. */
    public static void fillMenu(Menu menu, Shell shell) {
        item(menu, "&New Shared Folder...", () -> new CreateSharedFolderDialog().createSharedFolder(AppFeature.TEAM_SHARING.getDisplayName()));
        item(menu, "&Copy to Shared Folder...", () -> openFolderWizard(shell, FolderModel.Mode.COPY, "Copy to shared folder"));
        item(menu, "Shared Folder &Access...", () -> openFolderWizard(shell, FolderModel.Mode.ACCESS, "Shared folder access"));
        item(menu, "Shared Folder &Invitations...", () -> {
            if (checkAvailable(shell, "Shared folder invitations", "join shared folders")) {
                new JoinSharedFoldersDialog(shell).open();
            }
        });
        // The poller starts only for a bundle with Team Sharing and a signed-in account. Calling
        // fillMenu again does not start a second thread, because start is synchronized and checks
        // poller.
        if (BundleInfo.hasFeature(AppFeature.TEAM_SHARING) && AccountSession.isAuthenticated()) {
            INSTANCE.start();
        }
    }

    private static void item(Menu menu, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> {
            // A RuntimeException from the action is logged and shown in an error box with its
            // message, so it does not propagate out of the SWT listener.
            try {
                action.run();
            } catch (RuntimeException failure) {
                Logger.error(failure, "Team sharing failed");
                MessageBoxes.showError(menu.getShell(), "Team Sharing", failure.getMessage());
            }
        });
    }

    /** The licence check of Team Sharing: a signed-in account whose licence includes it. */
    static boolean checkAvailable(Shell shell, String title, String action) {
        if (!BundleInfo.checkFeature(shell, AppFeature.TEAM_SHARING)) {
            return false;
        }
        // Reached only when the bundle has the feature. The sign-in message is added only when the
        // licence check fails and no account is signed in, and either failure returns false.
        if (!LicensePrompt.checkAccess(shell, title, action, AppFeature.TEAM_SHARING.getDisplayName())) {
            if (!AccountSession.isAuthenticated()) {
                MessageBoxes.showMessage(shell, "Team Sharing not available",
                        "Team Sharing is only available to users of account-based licenses. Please sign in to an account which has a license associated with it.");
            }
            return false;
        }
        return true;
    }

    private static void openFolderWizard(Shell shell, FolderModel.Mode mode, String title) {
        // The lower-cased title also serves as the action text of the licence prompt, for example
        // "copy to shared folder".
        if (!checkAvailable(shell, title, title.toLowerCase())) {
            return;
        }
        SharedFolder folder = chooseFolder(shell, title, SharingApi.getFolders());
        if (folder != null) {
            MongoAppController.open(shell, new FolderModel(mode, folder));
        }
    }

    static SharedFolder chooseFolder(Shell shell, String title, List<SharedFolder> folders) {
        if (folders.isEmpty()) {
            MessageBoxes.showInfo(shell, title, "You have not joined any shared folder.");
            return null;
        }
        // One-element arrays let the dialog's lambdas write the combo and the chosen index. The
        // index starts at 0 to match select(0), so pressing OK without touching the combo gives
        // the first folder.
        Combo[] choice = new Combo[1];
        int[] index = {0};
        int answer = MessageBoxes.showCustom(shell, title, parent -> {
            choice[0] = new Combo(parent, SWT.READ_ONLY);
            folders.forEach(f -> choice[0].add(f.getName()));
            choice[0].select(0);
            choice[0].addListener(SWT.Selection, e -> index[0] = choice[0].getSelectionIndex());
            return choice[0];
        }, SWT.ICON_QUESTION, new String[] {"OK", "Cancel"}, 0);
        // Button 0 is OK; any other answer returns null, and so does an empty folder list after
        // its info box.
        return answer == 0 ? folders.get(index[0]) : null;
    }

    /** Starts reading the service's events, after reading all invitations and quick shares. */
    public synchronized void start() {
        if (poller == null) {
            poller = new Thread(this::readEvents, "Team sharing events");
            poller.setDaemon(true);
            poller.start();
        }
    }

    private void readEvents() {
        long last = 0;
        try {
            // One refresh event is handed straight to the handler before polling begins; if it
            // fails, the failure is logged and polling still starts.
            eventHandler.onInvitationsRefresh(new InvitationsRefreshEvent(new Document("kind", "refresh")));
        } catch (RuntimeException e) {
            Logger.warn(e, "Team sharing invitations cannot be read");
        }
        while (true) {
            try {
                // last carries the seq of the latest event read into the next request, starting at
                // 0. An event that fails is logged, and the rest of the batch still runs.
                for (Document event : SharingApi.getEvents(last)) {
                    last = ((Number) event.get("seq")).longValue();
                    try {
                        SharingEvent.dispatch(event, eventHandler);
                    } catch (RuntimeException e) {
                        Logger.warn(e, "Team sharing event {} failed", event.toJson());
                    }
                }
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                Logger.debug(e, "Team sharing events cannot be read");
            }
        }
    }

    /** Reads all open invitations; tells the user of those not seen before. */
    void retrieveInvitationsAndNotify() {
        // Map.put returns null only for an id not held before, so the count covers new ids while
        // known ones are refreshed. For example, with A held and A, B, C read, the count is 2 and
        // the message says "2 new invitations".
        long fresh = SharingApi.getInvitations().stream().filter(i -> invitations.put(i.getId(), i) == null).count();
        if (fresh > 0) {
            notify("Shared folder invitations", "You have " + fresh + " new invitation" + (fresh > 1 ? "s" : "")
                    + " to shared folders (Sharing > Shared Folder Invitations).");
        }
    }

    void retrieveInvitationAndNotify(String invitationId) {
        // Only an id not held yet is fetched and announced, using the inviter's display name and
        // the folder name.
        if (!invitations.containsKey(invitationId)) {
            FolderInvitation invitation = SharingApi.getInvitation(invitationId);
            invitations.put(invitationId, invitation);
            notify("Shared folder invitation", invitation.getInviter().getDisplayName() + " invited you to join the shared folder \""
                    + invitation.getFolderName() + "\" (Sharing > Shared Folder Invitations).");
        }
    }

    void deleteFolderInvitation(String invitationId) {
        invitations.remove(invitationId);
    }

    void acceptAllSharedFolderInvitations() {
        // Each invitation from the service is accepted and then dropped from the map. A failure
        // ends the loop and leaves the remaining invitations untouched.
        EldeRexService.INSTANCE.getEldeRexFolderInvitations().forEach(i -> {
            EldeRexService.INSTANCE.acceptSharedFolderInvitation(i);
            invitations.remove(i.getId());
        });
    }

    void declineAllSharedFolderInvitations() {
        EldeRexService.INSTANCE.getEldeRexFolderInvitations().forEach(i -> {
            EldeRexService.INSTANCE.declineSharedFolderInvitation(i);
            invitations.remove(i.getId());
        });
    }

    /** Shows each waiting quick share not shown before. */
    void retrieveQuickSharesAndNotify() {
        // putIfAbsent keeps the first quick share seen for each uuid and returns null only then,
        // so only new ones are reviewed.
        SharingApi.getQuickShares().stream().filter(q -> quickShares.putIfAbsent(q.getUuid(), q) == null).forEach(this::review);
    }

    void retrieveQuickSharePreviewAndNotify(String uuid) {
        if (!quickShares.containsKey(uuid)) {
            QuickShare quickShare = SharingApi.getQuickShare(uuid);
            quickShares.put(uuid, quickShare);
            review(quickShare);
        }
    }

    void deleteQuickShareContainer(String uuid) {
        quickShares.remove(uuid);
    }

    /** Lets the user accept (save the resource), decline or leave the quick share for later. */
    private void review(QuickShare quickShare) {
        // asyncExec puts the dialog on the SWT thread and returns at once, so the calling thread
        // does not wait for the user.
        SwtUtils.asyncExec(() -> {
            Shell shell = AppWindow.getShell();
            int answer = new ReceiveQuickShareDialog(shell, quickShare).open();
            try {
                // The resource is saved before the service is told of the accept, so a failed save
                // leaves the share unanswered and shows its message. Any other answer tells the
                // service nothing, and the uuid stays in the map.
                if (answer == ReceiveQuickShareDialog.ACCEPT_CODE) {
                    receive(quickShare.getItem());
                    SharingApi.answerQuickShare(quickShare.getUuid(), true);
                } else if (answer == ReceiveQuickShareDialog.DECLINE_CODE) {
                    SharingApi.answerQuickShare(quickShare.getUuid(), false);
                }
            } catch (RuntimeException e) {
                MessageBoxes.showError(shell, "Receive Quick Share", e.getMessage());
            }
        });
    }

    /** Saves a received resource with the program's own: a connection, SQL connection or query. */
    static void receive(ResourceItem item) {
        switch (item.getType()) {
            // A MongoDB connection is saved after withNewId, and a SQL connection is saved as
            // read. A bookmark must be a Bookmark instance and is saved as a query at "/".
            case MONGODB_CONNECTION -> ConnectionRegistry.getInstance().save(Connection2.fromDocument(item.getContent()).withNewId());
            case SQL_CONNECTION -> ConnectionConfig.save(ConnectionConfig.fromDocument(item.getContent()));
            case BOOKMARK -> {
                SavedQuery query = ((Bookmark) item).toSavedQuery();
                query.setLocation("/");
                SavedQueries.saveQuery(query, false);
            }
            // Any other type throws, and review catches this and shows it as an error.
            default -> throw new IllegalStateException("A " + item.getType().getDescription().toLowerCase() + " cannot be saved in this program.");
        }
    }

    private static void notify(String title, String message) {
        // Also posted with asyncExec, so callers that are not on the SWT thread can notify.
        SwtUtils.asyncExec(() -> UINotifications.INSTANCE.show(new Notification(NotificationType.INFO, title, message)));
    }
}
