package t3.utils.widgets.tabs;

import t3.utils.aq.tabs.ManagedTabItem;

/**
 * The tab item that a tab's content belongs to.
 */
public class LayoutConfig {

    /**
     * Set once in the constructor and never replaced.
     */
    private final ManagedTabItem tab;

    public LayoutConfig(ManagedTabItem tab) {
        this.tab = tab;
    }

    public ManagedTabItem getTab() {
        return tab;
    }
}
