package t3.utils.aq.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

import app.utils.FeatureFlag;
import t3.eldanex.gui.AppWindow;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;

/**
 * The controls added to a {@link ManagedTabItem}. 
 */
public abstract class TabContentComposite extends Composite implements ReadyAware
{
    /**
     * Tooltip for the associated tab
     */
    private String tooltip = "";

    /**
     * Actions deferred until the tab is activated.
     */
    private List pendingActions = new ArrayList<>();

    /**
     * Whether the content has been disabled.
     */
    private boolean disabled = false;

    public TabContentComposite(Composite parent, int style)
    {
        super(parent, style);

        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                // onDisposing is skipped when the window is shutting down.
                if (!AppWindow.getInstance().isShutdown())
                    onDisposing();
            }
        });
    }


    /**
     * Returns the TabFolderEx that contains this content, or null if the parent is not one.
     *
     * @return TabFolderEx
     */
    public TabFolderEx getTabFolder()
    {
        Composite parent = getParent();
        return (parent instanceof TabFolderEx) ? (TabFolderEx) parent : null;
    }

    /**
     * Returns the ManagedTabItem for this displayed content, or null if not found (e.g. not attached to a tab)
     *
     * @return ManagedTabItem
     */
    public ManagedTabItem getTabItem()
    {
        TabFolderEx folder = getTabFolder();
        if (folder == null)
            return null;

        return folder.findItemByContent(this);
    }

    /**
     * @return tooltip for the associated tab
     */
    public String getTooltip()
    {
        return tooltip;
    }

    /**
     * Sets the tooltip
     *
     * @param tooltip The new tooltip
     */
    public void setTooltip(String tooltip)
    {
        this.tooltip = tooltip;
    }

    public boolean allowsDetach()
    {
        return true;
    }

    /**
     * Brings the window that shows this content to front.
     */
    protected void focusWindow()
    {
        AppWindow.getInstance().restore(getShell());
    }

    /**
     * Swaps in a fresh instance created for this plugin and disposes this one. If creation fails,
     * this content is set on the tab again. Assumes the content is attached to a tab.
     */
    public void swapInPlugin()
    {
        ManagedTabItem tabItem = getTabItem();
        ParamBundle params = new ParamBundle("parent", getTabFolder(), "tabItem", tabItem, "appWindow", AppWindow.getInstance());
        TabContentComposite contentComposite = (TabContentComposite) ReadyAware.createInstance(TabContentComposite.class, getPluginInfo().getId(), params);

        if (contentComposite != null)
        {
            tabItem.setControl(contentComposite);
            dispose();
        }
        else
        {
            tabItem.setControl(this);
        }
    }

    /**
     * Recursively disables all the controls within the container
     */
    protected void disableContent()
    {
        disableRecursive(this);
        disabled = true;
    }

    /**
     * Recurse down the tree
     *
     * @param control The control
     */
    private void disableRecursive(Control control)
    {
        if (control instanceof Composite)
        {
            Control[] children = ((Composite) control).getChildren();
            for (Control sub : children)
                disableRecursive(sub);
        }

        control.setEnabled(false);
    }

    /**
     * Queues an action to run when the pending actions are run.
     *
     * @param runnable The action to defer
     */
    protected void deferAction(Runnable runnable)
    {
        // Queueing while actions are running is rejected, since the queue is cleared when the run
        // ends.
        if (isCurrentlyRunning())
            throw new IllegalStateException();

        pendingActions.add(runnable);
    }

    @Override
    public void runWhenReady(Runnable runnable)
    {
        ReadyAware.super.defer(runnable, () ->
        {
            if (isDisposed()) return;
            TabManager manager = getTabFolder().getTabManager();
            if (manager instanceof ReadyAware)
                ((ReadyAware) manager).notifyReady();
        });
    }

    public void runPendingActions()
    {
        try
        {
            // Actions queued during a run are dropped by the clear; if an action throws, the rest
            // are skipped but the queue is still cleared.
            for (Runnable action : (List<Runnable>) pendingActions)
                action.run();
        }
        finally
        {
            pendingActions.clear();
        }
    }

    /**
     * Runs the pending actions if this is the content of the selected tab
     */
    @Override
    public void onActivated()
    {
        // Only the selected tab's content runs its actions, so background tabs keep them until
        // they are activated.
        if (null != getTabFolder().getSelectedTab() && this == getTabFolder().getSelectedTab().getContent())
            runPendingActions();
    }

    /** Names the widget for UI automation tools, while the automation accessibility switch is on. */
    protected void setWidgetId(Widget widget, String id)
    {
        if (FeatureFlag.AUTOMATION_ACCESSIBILITY.isEnabled())
            widget.setData("automationId", id);
    }

    public boolean isDisabled()
    {
        return disabled;
    }
}
