package t3.utils.export.sqlimport;

import java.util.Map;

import t3.utils.state.ParamBundle;
import t3.utils.export.collectionimport.ImportState;
import t3.utils.state.ReadyAware;

/** The saved state of a SQL import tab, from which the tab is built again. */
public class TabState extends ImportState {

    public TabState() {
    }

    public TabState(Map<String, Object> map) {
        super(map);
    }

    @Override
    public String getType() {
        // The kind stored with the saved state.
        return "SqlImportTab";
    }

    @Override
    public ReadyAware createTabView(ParamBundle params) {
        // Builds the tab anew from this state and the given parameters.
        return new SqlImportTab(this, params);
    }
}
