package app.utils.tree.view;

import java.util.Map;

import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

/**
 * The saved state of the operations tab, which rebuilds the tab when the session is restored.
 */
public class StateBundle extends SettingsMap {

    public StateBundle() {
    }

    public StateBundle(Map<String, Object> content) {
        super(content);
    }

    @Override
    public String getType() {
        return "OperationsTab";
    }

    @Override
    public ReadyAware instantiate(ParamBundle params) {
        // Passes this bundle itself, so the rebuilt tab gets the saved values.
        return new OperationsTab(this, params);
    }
}
