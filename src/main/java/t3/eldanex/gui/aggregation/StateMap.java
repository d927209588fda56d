package t3.eldanex.gui.aggregation;

import java.util.Map;

import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;

/** The saved layout of a stage's tab: the sash weights, which pane is collapsed and the split direction. */
@SuppressWarnings("serial")
public class StateMap extends SettingsMap {

    public StateMap() {
    }

    public StateMap(Map<String, Object> saved) {
        super(saved);
    }

    @Override
    public String getType() {
        // The name the saved layout is stored under; create builds the tab from it.
        return "AggregationStageTab";
    }

    @Override
    public AggregationStageTab create(ParamBundle params) {
        // The tab gets this map as its saved layout.
        return new AggregationStageTab(this, params);
    }
}
