/*
 * Tab item that can move to another TabFolderEx by building a copy there and then disposing
 * itself. So that the move works, listeners and dispose handlers are kept as factories that
 * duplicateAt replays on the copy, and the content composite is handed over before disposal.
 * Content must be a TabContentComposite. Setting it runs actions requested before content existed
 * and asks the TabManager to persist the layout. Disposal notifies the manager asynchronously, and
 * text or colour changes reach the manager through refreshTab.
 */
package t3.utils.aq.tabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import t3.utils.gui.CloseConfirmable;
import t3.utils.widgets.WidgetUtils;

/**
 * An enhanced {@link CTabItem} capable of cloning
 */
public class ManagedTabItem extends TabItemBase implements CloseConfirmable
{
    /**
     * Count of created tabs, used to number them
     */
    private static int tabCounter = 0;
    
    /**
     * Tab number, used by toString
     */
    private final int tabNumber = ManagedTabItem.tabCounter++;

    protected boolean visibleFlag = true;

    /**
     * Manager that owns this tab
     */
    protected final TabManager tabManager;

    /**
     * The dispose handler factories
     */
    protected List disposeHandlers = new ArrayList<>();
    
    /**
     * All the listener factories
     */
    protected List listenerFactories = new ArrayList<>();
    
    /**
     * Callbacks run when the item is moved to another folder
     */
    protected List itemCallbacks = new ArrayList<>();

    protected Map namedCallbacks = new HashMap<>();

    /**
     * Cleared only just before a moved item disposes itself, so the content that now belongs to
     * the copy survives.
     */
    protected boolean ownsContent = true;    
    
    protected boolean closable = true; 

    public ManagedTabItem(TabFolderEx parent, int index, boolean closable)
    {
        super(parent, SWT.NONE, index);
        this.closable = closable;
        tabManager = parent.getTabManager();

        // Registered through super so it reaches the widget directly rather than going into
        // disposeHandlers through the overridden addDisposeListener.
        super.addDisposeListener(this::onDispose);
    }

    public ManagedTabItem(TabFolderEx parent, int index)
    {
        this(parent, index, true);
    }

    /** Tells this tab from the others of the program run. */
    public String getId()
    {
        // Numbers come from a static counter raised on each construction, so a copy made by
        // duplicateAt gets a new id.
        return String.valueOf(tabNumber);
    }

    /**
     * Set when pending actions are asked for before any content exists; setControl then runs them
     * once content arrives.
     */
    private boolean controlPending = false;
    public void runPendingActions()
    {
        TabContentComposite control = getContent();
        if (control == null)
        {
            controlPending = true;
            return;
        }
        control.runPendingActions();        
    }

    public TabContentComposite getContent()
    {
        return (TabContentComposite) super.getControl();
    }

    /**
     * Accepts only a TabContentComposite or null. duplicateAt uses null to detach the content
     * before the move.
     */
    @Override
    public void setControl(Control control)
    {
        // Only TabContentComposite
        if ((null != control) && !(control instanceof TabContentComposite))
            throw new IllegalArgumentException("must be an instance of DTabControl");

        super.setControl(control);
        
        // The flag is reset first; with null content, runPendingActions simply sets it again.
        if (controlPending)
        {
            controlPending = false;
            runPendingActions();
        }
        
        // Only non-null content triggers persistLayout, so the detach step in duplicateAt does not
        // persist the layout mid-move.
        if (control != null)
            tabManager.persistLayout();      
    }

    /**
     * Dispose handlers and content disposal run only while this item owns its content, so a moved
     * item skips both. The manager is always told, but later, through runAsync.
     */
    protected void onDispose(DisposeEvent event)
    {
        if (ownsContent)
        {
            // Each factory is asked for its listener with this item, and that listener receives
            // the same dispose event.
            disposeHandlers.forEach((Consumer<DisposeHandlerFactory>) (x) -> ((DisposeListener) x.apply(this)).widgetDisposed(event));

            // Dispose the composite if still present and not disposed
            
            TabContentComposite composite = getContent();
            if (composite != null && !composite.isDisposed())
                composite.dispose();            
        }
            
        WidgetUtils.runAsync(() -> tabManager.onItemDisposed(this));
    }

    protected ManagedTabItem addTo(TabFolderEx target)
    {
        // Appends the copy after the last item of the target folder.
        return duplicateAt(target, target.getItemCount());
    }

    /**
     * Detaches and re-parents the content, builds a new item carrying the same handlers, callbacks
     * and appearance, selects it, then disposes this item. References to this item go stale unless
     * an item callback updates them, as TabReference does.
     */
    protected ManagedTabItem duplicateAt(TabFolderEx target, int index)
    {
        TabContentComposite control = getContent();

        // set the source control to null so it won't
        // actually be disposed when the original tab is
        // disposed.
        setControl(null);

        // re-parent to the target folder so the composite
        // is not disposed when the tab folder is.

        control.setParent(target);

        // A negative index appends: with three items, -1 places the copy at index 3.
        ManagedTabItem copy = new ManagedTabItem(target, index < 0 ? target.getItemCount() : index, closable);

        // Factories, not the built listeners, are copied. addListenerFactory on the copy applies
        // each factory to the copy, so any listener that uses its item argument binds to the new
        // item.
        disposeHandlers.forEach((Consumer<DisposeHandlerFactory>) copy::addDisposeHandler);
        listenerFactories.forEach((Consumer<ListenerFactory>) copy::addListenerFactory);
        itemCallbacks.forEach((Consumer<TabItemCreatedConsumer>) copy::addItemCallback);
        namedCallbacks.forEach((key, value) -> copy.addNamedCallback((String)key, (TabItemConsumer)value));

        copy.setControl(control);
        copy.setShowClose(getShowClose());
        copy.setStyledText(getStyledText());
        copy.setTabImage(getTabImage());
        copy.setTabColor(getTabColor());
        copy.setData("isTooltipCustomized", getData("isTooltipCustomized"));

        // The copy is selected and made the manager's active item before its content is shown.
        target.setSelection(copy);
        target.getTabManager().setActiveItem(copy);
        control.setVisible(true);

        // Runs before this item is disposed so callbacks such as TabReference can move to the copy
        // while both items exist.
        this.itemCallbacks.forEach((Consumer<TabItemCreatedConsumer>) (x) -> x.accept(this, copy));
        
        // Must be set before dispose, or onDispose would dispose the composite that now belongs to
        // the copy.
        this.ownsContent = false;
        this.dispose();                

        return copy;
    }

    public ManagedTabItem duplicateHere(int index)
    {
        return duplicateAt(getFolder(), index);
    }


    public void setVisibleFlag(boolean visibleFlag)
    {
        this.visibleFlag = visibleFlag;
    }

    public boolean isVisibleFlag()
    {
        return visibleFlag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean closeWithConfirmation(boolean autoConfirm)
    {
        // Content that implements CloseConfirmable may veto, and then nothing is disposed.
        // Otherwise the tab is disposed, including when the content has no confirmation step.
        TabContentComposite control = getContent();
        
        if (control instanceof CloseConfirmable)
        {
            CloseConfirmable closeable = (CloseConfirmable) control;
            if (!closeable.closeWithConfirmation(autoConfirm))
                return false;
        }

        dispose();
        return true;
    }

    public TabFolderEx getFolder()
    {
        return (TabFolderEx) super.getParent(); 
    }

    // DisposeListener
    // ----------------------------------------------------------------------------------------------------------------
    

    @Override
    public void addDisposeListener(DisposeListener listener)
    {
        // Wrapped as a factory that ignores its item, so the same listener object is reused on
        // copies. It runs from onDispose, and only while this item owns its content.
        addDisposeHandler(a -> listener);
    }
    
    public void addDisposeHandler(DisposeHandlerFactory factory)
    {
        disposeHandlers.add(factory);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addListener(int eventType, Listener handler)
    {
        // Stored as a factory returning an event type and handler pair, so duplicateAt can
        // register the listener again on the copy.
        addListenerFactory(a -> Pair.create(eventType, handler));
    }
        
    public void addListenerFactory(ListenerFactory factory)
    {
        listenerFactories.add(factory);        
        // The factory runs at once and its pair is registered with the widget; the casts expect a
        // Pair of an Integer type and a Listener.
        Pair listener = (Pair) factory.apply(this);
        super.addListener((int) listener.getFirst(), (Listener) listener.getSecond());
    }

    public void addItemCallback(TabItemCreatedConsumer handler)
    {
        itemCallbacks.add(handler);
    }

    public void addNamedCallback(String name, TabItemConsumer callback)
    {
        // putIfAbsent keeps the first callback registered under a name and ignores later ones with
        // the same name.
        namedCallbacks.putIfAbsent(name, callback);
    }
    
    @Override
    public String toString()
    {
        return "DTI." + tabNumber;
    }


    protected Color tabColor = null;
    public void setTabColor(Color color)
    {
        tabColor = color;
        // Stores the colour, reports the change to the manager, and redraws the folder so the
        // painting code, which reads getTabColor, shows it.
        refreshTab();
        getFolder().redraw();
    }
    
    public Color getTabColor()
    {
        return tabColor;
    }
    
    public boolean isClosable()
    {
        return closable;
    }

    @Override
    public void setText(String string)
    {
        // Plain text is wrapped in a StyledString, so every text change reaches refreshTab through
        // setStyledText.
        setStyledText(new StyledString(string));
    }    
    
    @Override
    public void setStyledText(StyledString text)
    {
        super.setStyledText(text);
        refreshTab();
    }        
    
    public void refreshTab()
    {
        getFolder().getTabManager().onItemChanged(this);
    }
    
    /**
     * Both return the narrowed types. getControl cannot yield another control type, because
     * setControl rejects it.
     */
    @Override public CTabFolder getParent() {
        return getFolder(); }
    @Override public Control getControl() {
        return getContent();
    }
}
