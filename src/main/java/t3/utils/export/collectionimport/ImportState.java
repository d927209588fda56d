package t3.utils.export.collectionimport;

import java.util.Map;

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

    public ImportState(Map<String, Object> map) {
        super(map);
    }

    @Override
    public ReadyAware createTabView(ParamBundle params) {
        if ("CollectionImportTab".equals(getType())) {
            return new CollectionImportTab(this, params);
        }
        return new JsonImportTab(this, params);
    }
}
