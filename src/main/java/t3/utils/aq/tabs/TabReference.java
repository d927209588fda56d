package t3.utils.aq.tabs;

/**
 * <p>
 * This class does two things:
 * <ol>
 * <li>Tracks a tab even re-parented</li>
 * <li>Handles cases where something else closes the tab</li>
 * </ol>
 * <p>
 */
public class TabReference
{
    /**
     * The tracked tab
     */
    private ManagedTabItem currentTab;

    /**
     * Constructor
     * @param tab the tab
     */
    public TabReference(ManagedTabItem tab)
    {
        this.currentTab = tab;

        // Keeps the reference pointing at the newest item after duplicateAt moves the content; the
        // callback is copied onto each duplicate.
        this.currentTab.addItemCallback((x, y) ->
        {
            currentTab = y;
        });
    }

    /**
     * @return the tab
     */
    public ManagedTabItem getTab()
    {
        return currentTab;
    }

    /**
     * Disposes the tab
     */
    public void dispose()
    {
        if ((currentTab != null) && !currentTab.isDisposed())
            currentTab.dispose();
    }
}
