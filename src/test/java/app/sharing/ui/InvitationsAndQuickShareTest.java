/*
 * Checks folder sharing and quick share through SharingApi, backed by the object
 * SharingTestSupport.start() returns: folder invitations are answered from the invitations panel,
 * a permission list without a joined administrator is refused with an error dialog, and an
 * accepted quick share becomes a saved query. standIn.signIn changes which user the following
 * SharingApi calls act for, so each step runs as whoever signed in last. Dialog answers are
 * registered with whenOpen before the call that opens the dialog.
 */
package app.sharing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.sharing.SharingTestSupport.find;
import static t3.sharing.SharingTestSupport.press;
import static t3.sharing.SharingTestSupport.waitFor;
import static t3.sharing.SharingTestSupport.whenOpen;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import elderex.ui.InvitationsTreePanel;
import folder.sharing.FolderSharePage;
import t3.eldanex.gui.query.BookmarkPreview;
import t3.eldanex.gui.query.QueryType;
import t3.eldanex.gui.savedquery.SavedQueries;
import t3.eldanex.gui.savedquery.SavedQuery;
import t3.sharing.AccessLevel;
import t3.sharing.SharedFolder;
import t3.sharing.SharingTestSupport;
import t3.sharing.UserPermission;
import t3.sharing.api.SharingApi;
import t3.stubs.SharingStandIn;

class InvitationsAndQuickShareTest {

    /**
     * Started before each test and stopped after it.
     */
    private SharingStandIn standIn;
    private Shell shell;

    @BeforeEach
    void start() throws Exception {
        standIn = SharingTestSupport.start();
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() {
        shell.dispose();
        standIn.stop();
    }

    /**
     * Builds one entry of a permission list; currentUser marks the entry for the signed-in user,
     * which is given with an empty email here.
     */
    private static UserPermission member(String email, AccessLevel access, boolean currentUser) {
        UserPermission permission = new UserPermission(email, access);
        permission.setCurrentUser(currentUser);
        return permission;
    }

    /** Answers the only invitation of the panel, in its Accept (1) or Decline (2) column. */
    private void answer(int column) {
        // Built after signIn, the panel must show exactly one invitation.
        TreeViewer invitations = new InvitationsTreePanel(shell).getTreeViewer();
        assertEquals(1, invitations.getTree().getItemCount());
        // Editing the Accept or Decline cell answers the invitation, after which its row must be
        // gone.
        invitations.editElement(invitations.getTree().getItem(0).getData(), column);
        assertEquals(0, invitations.getTree().getItemCount());
    }

    @Test
    void invitationArrivesAndIsAcceptedOrDeclined() {
        SharedFolder folder = SharingApi.createFolder("Both");
        String id = folder.getFolderId().id();
        // 200 is the expected HTTP status: the creator as administrator plus two read-only
        // invitees.
        assertEquals(200, SharingApi.setFolderPermissions(id, List.of(member("", AccessLevel.ADMIN, true),
                member("bob@example.com", AccessLevel.READONLY, false), member("carol@example.com", AccessLevel.READONLY, false)), e -> {
                }).getStatus());

        standIn.signIn("bob@example.com", "Bob");
        answer(1);
        // After accepting, the folder is listed for that user.
        assertEquals("Both", SharingApi.getFolders().get(0).getName());

        standIn.signIn("carol@example.com", "Carol");
        answer(2);
        // After declining, no folder is listed for that user.
        assertTrue(SharingApi.getFolders().isEmpty());

        standIn.signIn("alice@example.com", "Alice");
        // Back as the creator: the creator's and the accepting user's entries remain, both
        // accepted, and the declined entry is gone.
        assertEquals(List.of("alice@example.com true", "bob@example.com true"),
                SharingApi.getFolderPermissions(id).stream().map(p -> p.getEmail() + " " + p.isAccepted()).toList());
    }

    @Test
    void permissionsWithoutAJoinedAdministratorAreRefused() {
        SharedFolder folder = SharingApi.createFolder("Mine");
        // One-element array so the lambda can hand back the label text.
        String[] error = new String[1];
        whenOpen(dialog -> dialog.getText().equals("Setting permissions failed"), dialog -> {
            error[0] = find(dialog, Label.class).stream().map(Label::getText).filter(t -> t.contains("administrator")).findFirst().orElse(null);
            press(dialog, "OK");
        });
        // The signed-in user asks for read-only while an administrator who has not joined gets
        // admin; this must return false and show a dialog naming the administrator.
        assertFalse(FolderSharePage.applyPermissions(folder, List.of(member("", AccessLevel.READONLY, true),
                member("bob@example.com", AccessLevel.ADMIN, false)), e -> {
                }, shell));
        assertNotNull(error[0]);
        // The creator is still administrator, so the refused list changed nothing.
        assertEquals(AccessLevel.ADMIN, SharingApi.getFolders().get(0).getAccessLevel());
    }

    @Test
    void acceptedQuickShareIsSavedAsAQuery() {
        SavedQuery query = new SavedQuery(QueryType.AGGREGATION, "[{$match: {open: true}}]", Instant.now());
        String name = "Open orders " + UUID.randomUUID();
        query.setName(name);
        // Carries the saved query's map as a BOOKMARK; the random name keeps it from matching any
        // query saved earlier.
        Document item = new Document("uuid", UUID.randomUUID().toString()).append("name", name).append("type", "BOOKMARK")
                .append("content", new Document(query.toMap()));
        standIn.quickShare("bob@example.com", "alice@example.com", item);

        // Registered before retrieveQuickSharesAndNotify, which opens the BookmarkPreview.
        whenOpen(BookmarkPreview.class, dialog -> press(dialog, "Accept"));
        new SharingController().retrieveQuickSharesAndNotify();
        waitFor(() -> SharingApi.getQuickShares().isEmpty());

        assertNotNull(SavedQueries.getRepository().findResource(name, QueryType.AGGREGATION));
        standIn.signIn("bob@example.com", "Bob");
        // After accepting, the sender's first event is quickShareAccepted.
        assertEquals("quickShareAccepted", SharingApi.getEvents(0).get(0).getString("kind"));
    }
}
