package elderex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.sharing.SharingTestSupport.find;
import static t3.sharing.SharingTestSupport.press;
import static t3.sharing.SharingTestSupport.select;
import static t3.sharing.SharingTestSupport.waitFor;
import static t3.sharing.SharingTestSupport.whenOpen;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.sharing.ui.ConflictResolution;
import app.sharing.ui.ConflictResolutionTree;
import t3.eldanex.gui.fieldtree.CheckState;
import t3.elderex.folders.items.ConnectionEntry;
import t3.sharing.AccessLevel;
import t3.sharing.SharedFolder;
import t3.sharing.SharingTestSupport;
import t3.sharing.UserPermission;
import t3.sharing.api.SharingApi;
import t3.sharing.ui.model.SharedResource;
import t3.stubs.SharingStandIn;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.gui.layout.ControlPosition;

class SharedFolderWizardTest {

    private SharingStandIn standIn;
    private Shell shell;
    private final String suffix = " " + UUID.randomUUID().toString().substring(0, 8);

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

    private Connection2 saveConnection(String name) {
        Connection2 connection = Connection2.fromUri("mongodb://admin:secret@db.example.com:27017/?authSource=admin");
        connection.setName(name + suffix);
        ConnectionRegistry.getInstance().save(connection);
        return connection;
    }

    private Shell openWizard(FolderModel model) {
        MongoAppController dialog = new MongoAppController(shell, model, ControlPosition.LEFT, false, false, false);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog.getShell();
    }

    /** Checks the program's connection of that name on the copy page. */
    private static void check(Shell wizard, String name) {
        ShareAccessPage connections = find(wizard, ShareAccessPage.class).get(0);
        Object entry = Arrays.stream(connections.itemTree.resources.getElements(null))
                .filter(e -> ((ConnectionEntry) e).getName().equals(name)).findFirst().orElseThrow();
        connections.checkController.setState(entry, CheckState.CHECKED);
    }

    @Test
    void newFolderIsMadeWithItsMembersAndTheCheckedConnection() {
        Connection2 production = saveConnection("Production");
        Shell wizard = openWizard(new FolderModel());

        find(wizard, Text.class).get(0).setText("Team");
        Combo people = find(wizard, Combo.class).get(0);
        waitFor(() -> people.getItemCount() == 2);
        people.select(Arrays.asList(people.getItems()).indexOf("Bob <bob@example.com>"));
        select(people);
        ToolItem invite = find(wizard, ToolBar.class).stream().flatMap(t -> Arrays.stream(t.getItems()))
                .filter(i -> i.getText().contains("Invite")).findFirst().orElseThrow();
        select(invite);

        TreeViewer members = find(wizard, UserAccessTreePanel.class).get(0).getTreeViewer();
        waitFor(() -> members.getTree().getItemCount() == 2);
        members.setSelection(new StructuredSelection(members.getTree().getItem(1).getData()));
        Menu menu = members.getTree().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        MenuItem canEdit = Arrays.stream(menu.getItem(0).getMenu().getItems())
                .filter(i -> i.getText().equals("&" + AccessLevel.READWRITE.getDisplayName())).findFirst().orElseThrow();
        select(canEdit);

        press(wizard, "Next >");
        check(wizard, production.getName());
        press(wizard, "Finish");

        assertTrue(wizard.isDisposed());
        SharedFolder team = SharingApi.getFolders().get(0);
        assertEquals("Team", team.getName());
        List<UserPermission> permissions = SharingApi.getFolderPermissions(team.getFolderId().id());
        assertEquals(List.of("alice@example.com ADMIN true", "bob@example.com READWRITE false"),
                permissions.stream().map(p -> p.getEmail() + " " + p.getAccessLevel() + " " + p.isAccepted()).toList());
        SharedResource copied = SharingApi.getResources(team).get(0);
        assertEquals(production.getName(), copied.getName());
        assertNull(copied.loadItem().join().getContent().getString("password"));

        standIn.signIn("bob@example.com", "Bob");
        assertEquals("Team", SharingApi.getInvitations().get(0).getFolderName());
    }

    @Test
    void accessInvitesATypedAddress() {
        SharedFolder folder = SharingApi.createFolder("Typed");
        Shell wizard = openWizard(new FolderModel(FolderModel.Mode.ACCESS, folder));
        TreeViewer members = find(wizard, UserAccessTreePanel.class).get(0).getTreeViewer();
        waitFor(() -> members.getTree().getItemCount() == 1);
        Combo people = find(wizard, Combo.class).get(0);
        people.setText("dave@example.com");
        assertEquals("dave@example.com", people.getText());
        select(find(wizard, ToolBar.class).get(0).getItem(0));
        press(wizard, "Finish");

        standIn.signIn("dave@example.com", "Dave");
        assertEquals(folder.getName(), SharingApi.getInvitations().get(0).getFolderName());
    }

    @Test
    void keepingTheExistingResourcesCopiesTheOthers() {
        Connection2 orders = saveConnection("Orders");
        Connection2 extra = saveConnection("Extra");
        SharedFolder folder = SharingApi.createFolder("Kept");
        SharingApi.addResources(folder, List.of(new ConnectionEntry(orders).toResource(true)));
        String oldOrders = SharingApi.getResources(folder).get(0).getUuid();
        Shell wizard = openWizard(new FolderModel(FolderModel.Mode.COPY, folder));
        check(wizard, orders.getName());
        check(wizard, extra.getName());

        whenOpen(shell -> shell.getParent() == wizard, dialog -> press(dialog, "OK"));
        press(wizard, "Finish");

        assertTrue(wizard.isDisposed());
        List<SharedResource> resources = SharingApi.getResources(folder);
        assertEquals(List.of(extra.getName(), orders.getName()), resources.stream().map(SharedResource::getName).sorted().toList());
        assertTrue(resources.stream().anyMatch(r -> r.getUuid().equals(oldOrders)));
    }

    @Test
    void nameClashesAreResolvedOneByOne() {
        Connection2 orders = saveConnection("Orders");
        Connection2 reports = saveConnection("Reports");
        SharedFolder folder = SharingApi.createFolder("Reports team");
        SharingApi.addResources(folder, List.of(new ConnectionEntry(orders).toResource(true), new ConnectionEntry(reports).toResource(true)));
        String oldOrders = SharingApi.getResources(folder).get(0).getUuid();
        Shell wizard = openWizard(new FolderModel(FolderModel.Mode.COPY, folder));
        check(wizard, orders.getName());
        check(wizard, reports.getName());

        whenOpen(ConflictResolutionTree.class, dialog -> {
            press(dialog, "Let me choose for each resource");
            ConflictResolutionTree tree = find(dialog, ConflictResolutionTree.class).get(0);
            for (TreeItem row : find(tree, org.eclipse.swt.widgets.Tree.class).get(0).getItems()) {
                SharedResource source = (SharedResource) row.getData();
                tree.getResolutions().put(source.getUuid(),
                        source.getName().startsWith("Orders") ? ConflictResolution.OVERWRITE_ALL : ConflictResolution.SAVE_AS_COPIES);
            }
            press(dialog, "OK");
        });
        press(wizard, "Finish");

        List<SharedResource> resources = SharingApi.getResources(folder);
        assertEquals(List.of(orders.getName(), reports.getName(), reports.getName() + " (1)"),
                resources.stream().map(SharedResource::getName).sorted().toList());
        assertFalse(resources.stream().anyMatch(r -> r.getUuid().equals(oldOrders)));
    }
}
