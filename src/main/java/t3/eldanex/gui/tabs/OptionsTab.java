package t3.eldanex.gui.tabs;

import java.util.Map;

import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

/** Saved state of the options tab of a map-reduce screen. */
@SuppressWarnings("serial")
public class OptionsTab extends SettingsMap {
	public OptionsTab() {
		super();
	}

	/** Loads this state from a map. */
	public OptionsTab(final Map<? extends String, ? extends Object> input) {
		super(input);
	}
	
	@Override
	public int getTabIndex() {
		// Fixed position of the options tab within the map-reduce screen.
		return 1;
	}

	@Override
	public String getType() {
		return "OptionsTab";
	}

	@SuppressWarnings("unused")
	public OptionsBuilder createFactory(final ParamBundle params) {
		return new OptionsBuilder(this, params);
	}
	
	@Override
	public ReadyAware createBuilder(final ParamBundle params) {
		// Builders for this state are made through createFactory, so both paths give the same
		// OptionsBuilder.
		return createFactory(params);
	}

}
