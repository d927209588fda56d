package t3.utils.settings;

import t3.utils.state.ReadyAware;

/**
 * The content of a tab that its saved settings build.
 */
public interface TabView extends ReadyAware {
}
