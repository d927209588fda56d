package t3.utils.export.collectionimport;

import java.util.Map;
import java.util.UUID;

import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

/**
 * The saved state of a JSON or a collection import tab (its type says which), from which the tab
 * is built again.
 */
public class ImportState extends SettingsMap {

    public ImportState() {
    }

    /** The state as read back from the settings file, its ids made UUIDs again. */
    public ImportState(Map<String, Object> map) {
        super(map);
        // Ids come back from the file as strings; values that are already UUIDs, or absent, are
        // left as they are.
        for (String key : new String[] { "taskId", "importJobId", "targetConnectionId" }) {
            if (get(key) instanceof String id) {
                put(key, UUID.fromString(id));
            }
        }
    }

    @Override
    public ReadyAware createTabView(ParamBundle params) {
        // Any other type, including none, builds a JSON import tab.
        if ("CollectionImportTab".equals(getType())) {
            return new CollectionImportTab(this, params);
        }
        return new JsonImportTab(this, params);
    }
}
