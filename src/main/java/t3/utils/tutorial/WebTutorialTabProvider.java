/*
 * A settings-map descriptor of type TutorialTabWeb. createContent recreates a tutorial page by
 * finding the TutorialType whose label matches the text of the ManagedTabItem passed as the
 * tabItem parameter; unmatched text yields null.
 */
package t3.utils.tutorial;

import java.util.Map;

import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.aq.tabs.ManagedTabItem;

public class WebTutorialTabProvider extends SettingsMap {

	public WebTutorialTabProvider() {
	}

	public WebTutorialTabProvider(final Map backingMap) {
		super(backingMap);
	}

	public TutorialWebTab createTab(final ParamBundle p) {
		return TutorialType.getTutorialTabControl((ManagedTabItem) p.getParam("tabItem"));
	}

	@Override
	public int getOrder() {
		return 1;
	}

	@Override
	public String getType() {
		return "TutorialTabWeb";
	}

	@Override
	public ReadyAware createContent(final ParamBundle p) {
		return createTab(p);
	}
}
