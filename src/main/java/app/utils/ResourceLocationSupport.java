package app.utils;

import java.util.List;

import org.eclipse.swt.widgets.Combo;

import t3.resources.ResourceNode;
import t3.utils.connman.LocationComboFactory;

/**
 * A dialog that saves resources into a folder chosen in a combo made by
 * {@link LocationComboFactory}.
 */
public interface ResourceLocationSupport {

    /** The kinds of resources the dialog saves. */
    List getSupportedTypes();

    /** Selects the folder (the top folder when it is not listed). */
    default void selectLocation(Combo combo, ResourceNode folder) {
        List<ResourceNode> folders = folders(combo);
        int index = 0;
        // The last folder with a matching path wins. When none matches, or the folder is null,
        // index 0 is selected.
        for (int i = 0; folder != null && i < folders.size(); i++) {
            if (folders.get(i).getPath().equals(folder.getPath())) {
                index = i;
            }
        }
        // A null, disposed or empty combo is left as it is.
        if (!folders.isEmpty()) {
            combo.select(index);
        }
    }

    /** The chosen folder, {@code null} when none is. */
    default ResourceNode getSelectedLocation(Combo combo) {
        List<ResourceNode> folders = folders(combo);
        // A null or disposed combo gives no folder.
        int index = combo == null || combo.isDisposed() ? -1 : combo.getSelectionIndex();
        return index < 0 || index >= folders.size() ? null : folders.get(index);
    }

    @SuppressWarnings("unchecked")
    private static List<ResourceNode> folders(Combo combo) {
        // The selection index is read as an index into this list stored on the combo. Anything
        // other than a list counts as no folders.
        Object data = combo == null || combo.isDisposed() ? null : combo.getData(LocationComboFactory.FOLDERS);
        return data instanceof List ? (List<ResourceNode>) data : List.of();
    }
}
