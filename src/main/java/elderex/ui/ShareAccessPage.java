/*
 * Builds one tab of resource choices: a toolbar with a deselect-all button above a
 * ConnectionSharingPanel filled with the program's resources of the given kind. localResources
 * picks the source for that kind. getCheckedResources turns the tree's checked entries into shared
 * resources, each carrying its password only when its copy status says so.
 */
package elderex.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.savedquery.QueryRepository;
import t3.eldanex.gui.savedquery.SavedQueries;
import t3.elderex.folders.items.ConnectionEntry;
import t3.resources.ResourceNode;
import t3.sharing.ConnectionType;
import t3.sharing.ui.model.SharedFolderItem;
import t3.sharing.ui.model.SharedResource;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.viewers.ContentProvider;
import t3.utils.widgets.GridLayoutFactory;
import t3.veltavio.connection.ConnectionConfig;

/**
 * A tab of the copy page: the program's resources of one kind (saved connections, SQL
 * connections, saved queries; tasks are not kept in this build), to check the ones to copy. Its
 * layout waits until the page is shown.
 */
public class ShareAccessPage extends Composite {

    final ConnectionSharingPanel itemTree;
    final ContentProvider checkController;

    public ShareAccessPage(Composite parent, ConnectionType type) {
        super(parent, SWT.NONE);
        // Layout stays deferred until a matching setLayoutDeferred(false) call, so the tab's
        // widgets are not laid out before then.
        setLayoutDeferred(true);
        setLayout(GridLayoutFactory.fillDefaults().build());
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        ToolItem deselect = new ToolItem(toolBar, SWT.PUSH);
        deselect.setText("Deselect all");
        deselect.setImage(IconLoader.getImage(IconName.DeselectAll));
        itemTree = new ConnectionSharingPanel(this, localResources(type));
        // Only these two connection kinds can carry saved passwords, so the password box stays
        // disabled on the saved-query tab and for any other kind.
        itemTree.copyOption.setEnabled(type == ConnectionType.MONGODB_CONNECTION || type == ConnectionType.SQL_CONNECTION);
        checkController = itemTree.checkController;
        deselect.addSelectionListener(new DeselectAllListener(this));
    }

    private static List<?> localResources(ConnectionType type) {
        // Any kind not handled here gets an empty list, which leaves the tab empty.
        switch (type) {
            case MONGODB_CONNECTION:
                return ConnectionRegistry.getInstance().getAll();
            case SQL_CONNECTION:
                return ConnectionConfig.loadAll();
            case BOOKMARK:
                QueryRepository repository = SavedQueries.getRepository();
                List<Object> queries = new ArrayList<>();
                // Each saved query is loaded separately. One that cannot be read is logged and
                // skipped, so the remaining queries still appear.
                for (ResourceNode node : repository.listQueries(null)) {
                    try {
                        queries.add(repository.load(node));
                    } catch (IOException e) {
                        Logger.warn(e, "Saved query {} cannot be read", node);
                    }
                }
                return queries;
            default:
                return List.of();
        }
    }

    /** The checked resources as they go into a shared folder, by id. */
    public Map<UUID, SharedResource> getCheckedResources() {
        // LinkedHashMap keeps the tree's checked order. If two entries have the same id, only the
        // later resource is kept.
        Map<UUID, SharedResource> checked = new LinkedHashMap<>();
        for (SharedFolderItem item : itemTree.getCheckedItems()) {
            ConnectionEntry entry = (ConnectionEntry) item;
            // The password goes with the copy only for COPY_WITH_PASSWORD, looked up by the
            // entry's connection id. A plain COPY, or no status at all, sends the resource without
            // its password.
            SharedResource resource = entry.toResource(itemTree.findCopyStatus(entry.getConnectionId().join()) == CopyStatus.COPY_WITH_PASSWORD);
            checked.put(resource.getId(), resource);
        }
        return checked;
    }
}
