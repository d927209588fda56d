package t3.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.savedquery.SavedQueries;
import t3.resources.ResourceNode;

/**
 * Makes the drop-down list of folders a query can be saved in; the folders (resource nodes) are
 * kept as the combo's data, in the order of its items.
 */
public class LocationComboFactory {

    /** Name of the combo's data holding its folders. */
    public static final String FOLDERS = "folders";

    private final Composite parent;
    private final AtomicBoolean sharingRestricted;

    public LocationComboFactory(Composite parent, AtomicBoolean sharingRestricted) {
        this.parent = parent;
        this.sharingRestricted = sharingRestricted;
    }

    public Combo createCombo() {
        Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        List<ResourceNode> folders = new ArrayList<>();
        // Depth-first with each folder before its children. The root is index 0, and list
        // positions equal combo item positions.
        collect(SavedQueries.getRepository().getRoot(), folders);
        for (ResourceNode folder : folders) {
            combo.add(folder.getPath());
        }
        // The folders are stored under FOLDERS, so the selected index finds its folder.
        combo.setData(FOLDERS, folders);
        combo.select(0);
        // Follows the preselected first folder. With no folders, sharing counts as restricted.
        sharingRestricted.set(folders.isEmpty() || !folders.get(0).isAllowedLocation());
        combo.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false));
        return combo;
    }

    private static void collect(ResourceNode folder, List<ResourceNode> folders) {
        folders.add(folder);
        // Only folders are followed. Other children are skipped along with anything below them.
        folder.getChildren().stream().filter(ResourceNode::isFolder).forEach(child -> collect(child, folders));
    }
}
