/*
 * Saved state of a reduce-function tab as a settings map: getType reports "ReduceFunctionTab", and
 * create builds a ReduceFunctionTab from this state and the given params, while the map
 * constructor restores it from saved values.
 */
package t3.eldanex.gui.tabs;

import java.util.Map;

import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

/** Saved state of the reduce() tab of a map-reduce screen. */
@SuppressWarnings("serial")
public class ToolbarButton extends SettingsMap {

    public ToolbarButton() {
    }

    public ToolbarButton(Map<String, Object> saved) {
        super(saved);
    }

    @Override
    public String getType() {
        return "ReduceFunctionTab";
    }

    @Override
    public ReadyAware create(ParamBundle params) {
        return new ReduceFunctionTab(this, params);
    }
}
