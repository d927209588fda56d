/*
 * Keeps the tab layout of one window as a tree of sash forms whose leaves are tab folders holding
 * tab items, and keeps a static map from each shell to its manager. When the current settings
 * describe a tab-folder composite, the constructor puts root in a stack-layout container behind a
 * progress panel, and endRestore later brings root to the top. Folder listener factories are
 * stored per kind: the add methods apply them to every current folder, and initFolder applies them
 * to every folder created later. Splitting, moving, detaching and disposing items all end in
 * persistLayout, which saves only once the app window is initialized. saveLayout and restoreLayout
 * turn the sash tree into nested maps of orientation, children and weights and build it back,
 * while item content is created later inside runWhenReady callbacks.
 */
package t3.utils.aq.tabs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.TabRestoreErrorPanel;
import app.utils.CTabFolderAdapter;
import app.utils.OperatingSystem;
import app.utils.Predicates;
import app.utils.RestorableContent;
import app.utils.SettingsBag;
import app.utils.TabActions;
import t3.utils.gui.ColorCache;
import t3.utils.gui.Refreshable;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.state.SettingsRegistry;
import t3.utils.state.StatefulSettings;
import t3.utils.actions.MenuItemIds;
import t3.utils.shortcuts.ShortcutRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.SashForm;
import t3.utils.widgets.WidgetUtils;

/**
 * Manages the tab folders, sashes and tab items of one window and restores them from saved settings.
 */
public abstract class TabManager {
    /**
     * dumpState builds its report only when this flag is false and the logger level compares at or
     * above DEBUG.
     */
    private static final boolean enabled = true;

    /** used by various classes to find this TabManager again */
    private static HashMap<Shell, TabManager> managersByShell = new HashMap<>();

    /**
     * In the restore path root is one of two children in the stack of restoreContainer; otherwise
     * it is a direct child of the parent. isDisposed and getShell both depend on it, and its
     * disposal also disposes the helper.
     */
    private final Composite root;
    /**
     * Every sash made by createSash or registered while restoring is listed here; onItemDisposed
     * prunes disposed and redundant entries.
     */
    private List<SashForm> sashes = new ArrayList<SashForm>();
    /**
     * A folder must be in this list for addItem to accept it, and getActiveFolder returns only
     * members. Folders leave it through their dispose handler (removeFolder) or the disposed sweep
     * in onItemDisposed.
     */
    final List<TabFolderEx> folders = new ArrayList<TabFolderEx>();
    /**
     * Disposed together with root by a dispose listener that the constructor adds in both paths.
     */
    private final ItemHelper helper = new ItemHelper(this);
    /**
     * This item is set through setActiveItem and cleared when it is disposed. getActiveFolder uses
     * it only when no focused folder is found.
     */
    private ManagedTabItem activeItem = null;

    /**
     * The top of the sash tree, where saveLayout and restoreLayout start. The single-child
     * collapse in onItemDisposed skips it because its parent is root.
     */
    private SashForm rootSash;

    // -------------------------------------------------------------------------------------------

    @Deprecated
    final List legacyItems = new ArrayList<>();
    /**
     * Given to the TreeViewerBase of each detached window and run on that window's new folder. It
     * also runs on restored folders whose shell has no menu bar yet.
     */
    private final Consumer<TabFolderEx> folderInitializer;



    // -------------------------------------------------------------------------------------------
    // restore support

    /**
     * {@code null} if no restorable content present.
     */
    private Composite restoreContainer = null;

    /**
     * stack layout of the restore-container. Contains {@link #root}.
     */
    private StackLayout stackLayout = null;

    /**
     * These progress widgets are package-visible and are assigned only when createRestoreComposite
     * builds the panel; otherwise they stay null.
     */
    Label progressLabel;
    ProgressBar progressBar;
    /**
     * A daemon timer created only in the restore path. It is cancelled by endRestore or when root
     * is disposed.
     */
    private Timer restoreTimer;
    /**
     * Static, so this flag is shared by every manager in the process.
     */
    static boolean restoring = false;
    /**
     * Set by cancelRestore and never reset here. Once true, restoreFolder stops creating tabs and
     * delayed item restores close their tab.
     */
    private boolean restoreCancelled;


    // -------------------------------------------------------------------------------------------

    private List<SplitterPanel> selectionHandlers = new ArrayList<SplitterPanel>();
    /**
     * Like selectionHandlers above, each list holds factories rather than listeners. Each factory
     * is called once per folder, so every folder can get its own listener instance.
     */
    private List<FocusHandler> focusHandlers = new ArrayList<FocusHandler>();
    private List<MouseHandler> mouseHandlers = new ArrayList<MouseHandler>();
    private List<ListenerHandler> listenerHandlers = new ArrayList<ListenerHandler>();
    private List<PaintHandler> paintHandlers = new ArrayList<PaintHandler>();
    private List<CTabHandler> ctabHandlers = new ArrayList<CTabHandler>();
    private List<ShellHandler> shellHandlers = new ArrayList<ShellHandler>();
    private List<DisposeHandler> disposeHandlers = new ArrayList<DisposeHandler>();

    /**
     * Factories for item-level listeners, applied only to items that addItem creates after
     * registration; existing items are not updated.
     */
    private List<ItemHandler> itemHandlers = new ArrayList<ItemHandler>();
    /**
     * Holds dispose handler factories for items, filled by the constructor and applied to each new
     * item by applyItemHandlers.
     */
    private List<DisposeHandlerFactory> itemInitHandlers = new ArrayList<DisposeHandlerFactory>();

    // -------------------------------------------------------------------------------------------

    protected TabManager(Composite parent, Consumer<TabFolderEx> folderInitializer) {
        this.folderInitializer = folderInitializer;

        // Settings of the component now being built; their type decides whether a restore panel is
        // needed.
        SettingsMap currentSettings = ReadyAware.getCurrentSettings();

        // Only these two setting types take the restore path. Any other type, or no current
        // settings, creates root directly in parent.
        if (currentSettings != null &&
                (currentSettings.getType().equals("PrimaryDTabFolderComposite") ||
                 currentSettings.getType().equals("UndockedDTabFolderComposite"))) {

            // In this path restoreContainer is the control that parent lays out, which is why it
            // gets the grab-and-fill layout data.
            restoreContainer = new Composite(parent, SWT.NONE);
            restoreContainer.setLayoutData(GridDataBuilder.create()
                                                          .setAlignment(SWT.FILL, SWT.FILL)
                                                          .setSpan(1, 1)
                                                          .setGrab(true, true)
                                                          .build());
            // A StackLayout shows one child at a time. topControl starts as the progress panel,
            // and endRestore switches it to root.
            stackLayout = new StackLayout();
            restoreContainer.setLayout(stackLayout);

            root = new Composite(restoreContainer, SWT.NONE);

            // Binds the session-restore-cancel shortcut. Its condition turns false after the first
            // cancel, so the binding applies only while no cancel has happened.
            ShortcutRegistry.INSTANCE.getShortcutTable()
                            .forKey(MenuItemIds.SESSION_RESTORE_CANCEL)
                            .when(() -> !restoreCancelled)
                            .then(() -> {
                                cancelRestore();
                                return false;
                            });

            Composite restoreComposite = createRestoreComposite(restoreContainer);
            stackLayout.topControl = restoreComposite;

            // java.util.Timer runs RestoreProgressTask on its own daemon thread, first after 100
            // ms and then every 50 ms, not on the UI thread.
            restoreTimer = new Timer("Restoration Progress Timer", true);
            restoreTimer.scheduleAtFixedRate(new RestoreProgressTask(this, restoreComposite), 100, 50);

            // Stops the timer if root is disposed before endRestore runs.
            root.addDisposeListener(event -> restoreTimer.cancel());

        } else {
            root = new Composite(parent, SWT.NONE);
        }

        // Added in both paths, so the helper is disposed whenever root is.
        root.addDisposeListener(event -> helper.dispose());
        root.setLayout(GridLayoutFactory.swtDefaults().build());
        root.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

        // In the restore path restoreContainer sits in parent, so this is still the parent's
        // shell.
        Shell shell = root.getShell();
        // rootSash starts horizontal and is tracked in sashes through createSash; restoreLayout
        // may change its orientation later.
        rootSash = createSash(root, SWT.HORIZONTAL);
        rootSash.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

        // No folder exists yet, so the forEach inside each add method does nothing here. These
        // default handlers reach folders later through attachHandlers when initFolder runs.
        addSelectionHandler(folder -> new ShellSelectionListener(this, shell));

        addFocusHandler(folder -> new TabFocusListener(this));

        addMouseHandler(folder -> new TabMouseListener(this, folder));


        // A single listener instance is shared by all items. When an item is disposed after the
        // app window is initialized, it flushes the active content and refreshes the window.
        DisposeListener listener = event -> {
            if (AppWindow.current().isInitialized()) {
                flushCurrentContent();
                refreshWindow(false, false);
            }
        };
        // The factory ignores the item it is given and returns the same listener every time.
        addItemInitHandler(item -> listener);


        // A listener handler pairs an SWT event type with a listener. Here it is the context-menu
        // event; the resize pair is added a few lines below.
        addListenerHandler(folder -> new Pair<>(SWT.MenuDetect, new TabMenuContext(this, folder)));
        addPaintHandler(folder -> event -> TabPainter.paintTabs(folder, event));
        addCTabHandler(folder -> new CTabFolderAdapter());
        addShellHandler(folder -> new TabShellListener(this, folder));
        // Each folder resize calls persistLayout on the folder's own manager, which does nothing
        // until the app window is initialized.
        addListenerHandler(folder -> new Pair<>(SWT.Resize, (Listener) event -> folder.getManager().persistLayout()));

        // When a folder is disposed, it is removed from folders and the layout is saved.
        addDisposeHandler(tabFolderEx -> event -> removeFolder(tabFolderEx));

        // Keyed by shell, so a later manager on the same shell replaces this entry.
        // unregister(shell) removes it.
        managersByShell.put(root.getShell(), this);
    }

    /**
     * prompt 'self' to update layout.
     */
    public abstract void refreshLayout();

    /**
     * Does nothing when no restore panel was built. Otherwise it cancels the timer and puts root
     * on top of the stack. On platforms other than Mac, redraw is off during the relayout and is
     * turned back on asynchronously, after pending UI events, so the rebuilt tree is not painted
     * step by step.
     */
    protected void endRestore() {
        if (restoreContainer != null) {
            restoreTimer.cancel();
            stackLayout.topControl = root;

            if (!OperatingSystem.isMac()) {
                restoreContainer.setRedraw(false);
            }

            // The arguments changed=true and all=true make the whole subtree recompute its layout,
            // not just the container.
            restoreContainer.layout(true, true);

            if (!OperatingSystem.isMac()) {
                WidgetUtils.runAsync(restoreContainer, () -> restoreContainer.setRedraw(true));
            }
        }
    }

    /**
     * Builds a one-column composite whose only child is a bottom-aligned row of progress bar,
     * label and abort button. It assigns the progressBar and progressLabel fields as a side
     * effect.
     */
    private Composite createRestoreComposite(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.create()
                                               .setAlignment(SWT.FILL, SWT.FILL)
                                               .setSpan(1, 1)
                                               .setGrab(true, true)
                                               .build());

        composite.setLayout(GridLayoutFactory.create()
                                             .numColumns(1)
                                             .build());

        // This local variable shadows the restoreContainer field; it is the inner three-column
        // row, not the stack container.
        Composite restoreContainer = new Composite(composite, SWT.NONE);
        restoreContainer.setLayoutData(GridDataBuilder.create()
                                                      .setAlignment(SWT.FILL, SWT.BOTTOM)
                                                      .setSpan(1, 1)
                                                      .setGrab(true, true)
                                                      .build());
        restoreContainer.setLayout(GridLayoutFactory.create()
                                                    .numColumns(3)
                                                    .makeColumnsEqual(false)
                                                    .spacing(8, 0)
                                                    .margin(0, 0)
                                                    .margins(0, 0, 0, 0)
                                                    .build());

        progressBar = new ProgressBar(restoreContainer, SWT.HORIZONTAL);
        // The width hint fixes the bar at 150 pixels, and -1 leaves its height to the default.
        progressBar.setLayoutData(GridDataBuilder.create()
                                                  .setAlignment(SWT.FILL, SWT.CENTER)
                                                  .setHint(150, -1)
                                                  .setSpan(1, 1)
                                                  .setGrab(false, false)
                                                  .build());
        progressBar.setVisible(true);
        // The range is 0 to 100, so the bar value reads as a percentage.
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);

        progressLabel = new Label(restoreContainer, SWT.NONE);
        progressLabel.setLayoutData(GridDataBuilder.create()
                                        .setAlignment(SWT.LEFT, SWT.CENTER)
                                        .setSpan(1, 1)
                                        .setGrab(false, false)
                                        .build());
        progressLabel.setText("Restoring tabs ...");

        ToolBar bar = new ToolBar(restoreContainer, SWT.FLAT | SWT.LEFT);

        ToolItem item = new ToolItem(bar, SWT.NONE);
        item.setToolTipText("Abort Session Restore");
        item.setImage(IconLoader.load(IconName.Cancel));
        // The abort tool item reaches the restore through AbortRestoreListener, separately from
        // the cancel shortcut.
        item.addSelectionListener(new AbortRestoreListener(this));

        return composite;
    }

    /**
     * Only raises the flag. restoreFolder and the callbacks queued by applyItemState check it, so
     * queued tabs are closed instead of the restore being interrupted.
     */
    protected void cancelRestore() {
        restoreCancelled = true;
    }

    /**
     * ensure the current UI state is pushed into the model.
     * for example there may currently be pending data.
     */
    protected void flushCurrentContent() {
        // The active content may implement either interface, both, or neither. Refresh runs before
        // release, and the layout is saved even when there is no active content.
        TabContentComposite content = getActiveContent();
        if(content instanceof Refreshable)
            ((Refreshable)content).refresh();
        if(content instanceof RestorableContent)
            ((RestorableContent)content).release();

        persistLayout();
    }

    /**
     * @return the shell of this window
     */
    protected abstract Shell getWindowShell();

    /**
     * Every move, detach and shared item-dispose path in this class calls this with false, false.
     */
    public abstract void refreshWindow(boolean seeGreenDonut, boolean selectRootJob);

    // -------------------------------------------------------------------------------------------

    /**
     * @return the folder holding the pinned tab, {@code null} if there is none
     */
    protected TabFolderEx getPinnedFolder(){
        // Without an override there is no pinned folder, so isMovable allows every position.
        return null;
    }


    /**
     * should create the stored root folder
     */
    protected TabFolderEx createRootFolder() {
        return createFolderIn(rootSash);
    }

    // creates a folder in the given sash and keeps the sash's weights
    private TabFolderEx createFolderIn(SashForm parentSash) {
        // The weights are computed from the sash before createFolder adds a child and applied
        // after the child exists.
        int[] weights = TabPainter.computeWidths(parentSash);
        TabFolderEx folder = createFolder(parentSash);
        parentSash.setWeights(weights);
        return folder;
    }

    // -------------------------------------------------------------------------------------------

    /**
     * adds a new, empty item at the specified index position
     *
     * @param index of new item, or {@code -1} to append
     */
    public ManagedTabItem addItem(TabFolderEx tabFolder, int index, boolean canBeRenamed) {
        // Throws for folders that belong to another manager or have already been removed from this
        // one.
        if (!folders.contains(tabFolder)) {
            throw new IllegalArgumentException("Parent CTabFolder does not belong here");
        }

        // Any negative index means append. For a folder with 3 items, -1 becomes 3.
        if (index < 0) {
            index = tabFolder.getItemCount();
        }

        dumpState();

        // Handlers are applied right after creation, so item handlers registered later never reach
        // this item.
        ManagedTabItem newItem = new ManagedTabItem(tabFolder, index, canBeRenamed);
        applyItemHandlers(newItem);

        refreshLayout();

        // Each item disposal also re-lays out this manager, separately from the shared dispose
        // listener added by the item-init handler.
        newItem.addDisposeListener(event -> {
            refreshLayout();
        });

        return newItem;
    }

    /**
     * same as {@link #addItem(TabFolderEx, int, boolean)} with index == {@code -1}.
     */
    public ManagedTabItem addItemAtEnd(TabFolderEx tabFolder) {
        // canBeRenamed is always passed as true.
        return addItem(tabFolder, -1, true);
    }

    /**
     * same as {@link #addItem(TabFolderEx, int, boolean)} with index == {@code -1}.
     */
    public ManagedTabItem addItemWithoutIndex(TabFolderEx tabFolder, boolean canBeRenamed) {
        return addItem(tabFolder, -1, canBeRenamed);
    }

    /**
     * Cleans up after an item disposal. Empty folders are disposed, then the folder list and the
     * sash tree are pruned, and finally the layout is saved. Pruning runs in a loop because
     * removing one sash can leave its parent empty or holding a single sash.
     */
    protected void onItemDisposed(ManagedTabItem item) {
        if(this.activeItem == item)
            this.activeItem = null;

        // Empty, unlocked folders are disposed only while the list holds at least two entries, so
        // a manager with one folder keeps it even when it is empty.
        for (int i = 0; i < folders.size() && folders.size() >= 2; i++) {
            TabFolderEx folder = folders.get(i);
            if (!folder.isLocked() && !folder.isDisposed()
                    && folder.getItemCount() < 1) {
                folder.dispose();
            }
        }

        // Removes from the list any disposed folder that is still listed, for example one disposed
        // in the loop above.
        folders.removeIf(Widget::isDisposed); // flush removed tabs



        // remove abandoned sashforms from the hierarchy
        int numSash = -1;
        // numSash starts at -1 so the first pass always runs. The loop repeats while a pass shrank
        // sashes, since a sash emptied in one pass can leave its parent empty for the next. A sash
        // with no children at all matches allMatch and is disposed too.
        while(numSash != sashes.size()){
            numSash = sashes.size();

            // dispose composites whose children are all disposed
            sashes.stream()
                  .filter(s -> !s.isDisposed())
                  .filter(s -> Arrays.asList(s.getChildren())
                                     .stream()
                                     .allMatch(Widget::isDisposed))
                  .forEach(new ShellDisposingConsumer(this));

            // remove sashes who contain exactly one sash
            sashes.stream()
                  .filter(s -> !s.isDisposed())
                  .filter(s -> s.getParent() != root)
                  .filter(s -> s.getChildren().length == 1)
                  .filter(s -> s.getChildren()[0] instanceof SashForm)
                  .forEach(sash -> {
                      // Collapses a sash whose only child is another sash: the child moves into
                      // the grandparent at the same position and the middle sash is disposed. The
                      // grandparent's weights are saved first and set again afterwards, because
                      // the child takes the middle sash's slot. Sashes directly under root are
                      // skipped.
                      Composite parent = sash.getParent();
                      int[] weights = null;
                      if(parent instanceof SashForm)
                          weights = ((SashForm)parent).getWeights();

                      SashForm child = (SashForm)sash.getChildren()[0];
                      child.setParent(parent);
                      // moveBelow puts the child right after the sash it replaces, which keeps
                      // sibling order before that sash is disposed.
                      child.moveBelow(sash);
                      sash.dispose();

                      // Weights are set again only when the parent is a sash. The child count is
                      // back to its old value because one child replaced another.
                      if(weights != null)
                          ((SashForm)parent).setWeights(weights);

                  });

            sashes.removeIf(Widget::isDisposed); // flush removed sashes
        }

        // The remaining sashes lay out their children again after the removals.
        sashes.forEach(Composite::layout);

        dumpState();
        persistLayout();
    }

    /**
     * Asks each registered manager in turn and stops at the first refusal, so later windows are
     * not asked. Each live shell is activated before its tabs are checked, and a manager whose
     * shell is gone is still asked about its items.
     */
    public static boolean canCloseAll() {
        for (TabManager mgr : managersByShell.values()) {
            if(!WidgetUtils.isNullOrDisposed(mgr.getShell()))
                mgr.getShell().setActive(); // ensure detached windows have focus
            if (!TabActions.canCloseTabs(mgr.getAllItems()))
                return false;
        }
        return true;
    }

    /**
     * Only index 0 of the pinned folder is refused. The pinned folder is looked up on the target
     * folder's own manager, which may not be this one.
     */
    private boolean isMovable(TabFolderEx folder, int index) {
        // can't move anything else on pinned tab
        TabFolderEx pinnedFolder = folder.getManager().getPinnedFolder();
        if(pinnedFolder != null && folder == pinnedFolder && index == 0){
            return false;
        }
        return true;
    }

    /**
     * moved item, possibly across windows
     *
     * @param item that must be moved
     * @param targetContainer into which the tab is moved
     * @param targetItemIndex that should exist after removing the given item from its parent
     */
    public void moveItem(ManagedTabItem item, TabFolderEx targetContainer, int targetItemIndex) {
        // Returns without moving, refreshing or persisting anything when the target is the pinned
        // slot.
        if(!isMovable(targetContainer, targetItemIndex)){
            return;
        }

        // duplicateAt transfers the item. The steps after it refresh the windows and register the
        // target's manager, which may belong to another shell.
        item.duplicateAt(targetContainer, targetItemIndex);

        refreshWindow(false, false);
        WidgetUtils.bringToFront(targetContainer.getShell());
        AppWindow.current().registerManager(targetContainer.getManager());

        // Only the target manager saves here; both managers are re-laid out.
        targetContainer.getManager().persistLayout();

        targetContainer.getManager().refreshLayout();
        refreshLayout();
    }

    /**
     * computeTrim grows the given client bounds by the shell trim, so the new window's content
     * area matches bounds. With null bounds the platform picks the size and position.
     */
    protected Shell createDetachedShell(Rectangle bounds) {
        Shell tabsShell = new Shell(rootSash.getDisplay(), SWT.SHELL_TRIM);
        tabsShell.setImages(Window.getDefaultImages());
        tabsShell.setText(rootSash.getShell().getText());
        tabsShell.setLayout(new GridLayout());

        if (bounds != null) {
            tabsShell.setBounds(tabsShell.computeTrim(bounds.x, bounds.y, bounds.width, bounds.height));
        }
        return tabsShell;
    }

    /**
     * @param item that must be detached
     * @param where to move to, or {@code null} if based on current control bounds
     */
    public void detachItem(ManagedTabItem item, Point where) {
        Display display = rootSash.getDisplay();
        TabContentComposite control = item.getContent();
        // The content rectangle is mapped from folder coordinates to display coordinates. A drop
        // point moves it so the point sits half a tab in from its corner. For example, a drop at
        // (500, 300) with a 120x24 tab puts the window at (440, 288) at the same size.
        Rectangle bounds = display.map(item.getFolder(), null, control.getBounds());
        if (where != null) {
            Rectangle tabBounds = item.getBounds();
            bounds.x = where.x - tabBounds.width / 2;
            bounds.y = where.y - tabBounds.height / 2;
        }
        // Read before the new shell opens, so focus can be given back after the item moves.
        Control oldFocusControl = display.getFocusControl();

        Shell tabsShell = createDetachedShell(bounds);

        // The detached window uses the same folderInitializer, and its active folder receives the
        // item.
        TreeViewerBase newWindow = new TreeViewerBase(tabsShell, folderInitializer);
        TabFolderEx newTabFolder = newWindow.getActiveFolder();


        item.addTo(newTabFolder);

        // The initializer runs after the item has moved into the new folder.
        folderInitializer.accept(newTabFolder);

        tabsShell.open();

        refreshWindow(false, false);
        WidgetUtils.bringToFront(tabsShell);

        if (getActiveFolder() != null) {
            AppWindow.current().registerManager(getActiveFolder().getManager());
        }

        // Focus is restored only if the control that had focus now lives in the detached shell,
        // meaning it moved with the item.
        if (oldFocusControl != null
                && !oldFocusControl.isDisposed()
                && oldFocusControl.getShell() == tabsShell) {
            oldFocusControl.setFocus();
        }
        // The layout is saved here only when the detach has no drop point.
        if (where == null) {
            persistLayout();
        }
        refreshLayout();
    }

    /**
     * remove all existing items
     */
    protected void disposeAllItems() {
        // Items are collected into a separate list first, so no disposal runs while folders and
        // their item arrays are being iterated.
        List<ManagedTabItem> oldItems = new ArrayList<ManagedTabItem>();
        for (TabFolderEx tabFolder : folders) {
            if (tabFolder.isDisposed()) {
                continue;
            }
            Collections.addAll(oldItems, tabFolder.getItems());
        }
        for (ManagedTabItem item : oldItems) {
            item.dispose();
        }
    }

    // -------------------------------------------------------------------------------------------

    public void splitItem(ManagedTabItem tabToSplit, int split) {
        // Moves a tab into a new folder beside its current one. If split equals the sash
        // orientation, the new folder joins that sash right after the old folder. Otherwise a new
        // sash with orientation split takes the old folder's slot and holds both the old folder
        // and the new one.
        TabFolderEx committedFolder = null;

        TabFolderEx oldFolder = tabToSplit.getFolder();
        Composite oldParent = oldFolder.getParent();
        // The folder must sit directly in a sash; otherwise the method logs and returns without
        // changing anything.
        if (!(oldParent instanceof SashForm)) {
            Logger.error("Unexpected: folder of tabToSplit is not in a DpiSashForm");
            return;
        }
        SashForm oldSashForm = (SashForm) oldParent;

        if (split == oldSashForm.getOrientation()) {    // creates a new folder in the existing vertical or horizontal composite
            committedFolder = createFolderIn(oldSashForm);
            committedFolder.moveBelow(oldFolder);

        } else {     //Nested DSashForm and new folder
            // Creating the nested sash adds a child to the outer sash, and moving the old folder
            // into it removes one. Setting the saved weights afterwards gives the nested sash the
            // old folder's share.
            int[] weights = oldSashForm.getWeights();

            SashForm newForm = createSash(oldSashForm, split);
            newForm.moveAbove(oldFolder);
            oldFolder.setParent(newForm);

            committedFolder = createFolderIn(newForm);
            oldSashForm.setWeights(weights);
        }

        if (committedFolder != null) {
            tabToSplit.addTo(committedFolder);

            refreshLayout();
        } else {
            Logger.error("Something went wrong...");
        }

        persistLayout();
    }

    // -------------------------------------------------------------------------------------------

    @SuppressWarnings("unused")
    public void dumpState() {
        // The report lists each sash with its children and each folder with its item texts,
        // writing *disposed for disposed items.
        if (!enabled && Logger.getLevel().compareTo(Level.DEBUG) >= 0) {
            StringBuilder msg = new StringBuilder();
            msg.append("Report for " + getClass() + "." + hashCode() + "\n");

            msg.append("Sashes:\n");
            sashes.forEach(sash -> msg.append("\t in " + sash + " --> " + Arrays.asList(sash.getChildren()) + "\n"));

            msg.append("Folders:\n");
            folders.forEach(folder -> msg.append("\t in " + folder + " --> " + Arrays.asList(folder.getItems()).stream()
                                               .map(o -> o.isDisposed() ? "*disposed" : o.getText()).collect(Collectors.toList()) + "\n"));

            Logger.debug(msg);
        }
    }

    // -------------------------------------------------------------------------------------------

    void setActiveItem(ManagedTabItem newActiveItem) {
        // Changes no folder selection; it only feeds the fallback in getActiveFolder.
        this.activeItem = newActiveItem;
    }

    /**
     * return the active folder, or {@code null} if there is none
     */
    public TabFolderEx getActiveFolder() {
        // Checks in order: the folder containing the focused control, then the folder of the last
        // active item, then the first live folder.
        if(isDisposed())
            return null;

        // Walks up from the focused control, so focus inside tab content resolves to its folder.
        // The contains check skips folders that belong to other managers.
        Control focusControl = Display.getCurrent().getFocusControl();
        while (focusControl != null) {
            if (focusControl instanceof TabFolderEx && folders.contains(focusControl)) {
                return (TabFolderEx)focusControl;
            }
            focusControl = focusControl.getParent();
        }

        // If no folder in this manager contains the focused control, the folder of the last
        // recorded item is used, provided the item and its folder are still alive.
        if (activeItem != null && !activeItem.isDisposed() && !activeItem.getFolder().isDisposed())
            return activeItem.getFolder();

        // As a last resort, returns the first live folder in creation order.
        for (TabFolderEx tabFolder : folders) {
            if (tabFolder.isDisposed()) {
                continue;
            }
            return tabFolder;
        }
            
        return null;
    }

    /**
     * Returns null both when there is no active content and when the content is of another type.
     */
    public <T> T getActiveContentAs(Class<T> type){
        TabContentComposite content = getActiveContent();
        if(type.isInstance(content)) return (T) content;
        return null;
    }

    /**
     * Sums item counts and skips null or disposed folders.
     */
    public int countItems(){
        int count = 0;
        for (TabFolderEx tabFolder : folders) {
            if (WidgetUtils.isNullOrDisposed(tabFolder)) {
                continue;
            }
            count += tabFolder.getItemCount();
        }
        return count;
    }

    /**
     * Null when there is no active folder; otherwise the folder's selected item, which may itself
     * be null.
     */
    public ManagedTabItem getActiveItem() {
        TabFolderEx activeFolder = getActiveFolder();
        return activeFolder == null ? null : activeFolder.getSelectedItem();
    }

    /**
     * @return the current active content, if exists.
     */
    public TabContentComposite getActiveContent() {
        ManagedTabItem activeItem = getActiveItem();
        if (activeItem == null || activeItem.isDisposed()) {
            return null;
        }
        return activeItem.getContent();
    }

    /**
     * @return the tab item with the specified content
     */
    public ManagedTabItem findItemByContent(TabContentComposite content) {
        // Compares by identity, so the first item holding this exact object wins.
        for (TabFolderEx tabFolder : folders) {
            if (tabFolder.isDisposed()) {
                continue;
            }
            for (ManagedTabItem item : tabFolder.getItems()) {
                if (!item.isDisposed() && item.getContent() == content) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Collects the items of every listed folder in list order, without any disposed check.
     */
    public ManagedTabItem[] getAllItems(){
        List<ManagedTabItem> items = new ArrayList<>();
        folders.forEach(folder -> items.addAll(Arrays.asList(folder.getItems())));

        return items.toArray(new ManagedTabItem[items.size()]);
    }

    /**
     * set the specified tab selection
     *
     * @param item to activate
     */
    public void selectItem(ManagedTabItem item) {
        // flushCurrentContent runs after the selection changes, so it refreshes and releases the
        // newly selected content.
        item.getFolder().setSelection(item);
        flushCurrentContent();
    }

    /**
     * @param content to activate tab
     */
    public void selectContent(TabContentComposite content) {
        ManagedTabItem item = findItemByContent(content);
        if (item != null) {
            selectItem(item);
        }
    }

    /**
     * Each add method stores the factory for folders created later and applies it now to every
     * current folder. The factory's result is cast to the listener type, so a factory that returns
     * the wrong type fails with ClassCastException.
     */
    public void addSelectionHandler(SplitterPanel panel){
        selectionHandlers.add(panel);
        folders.forEach(folder -> folder.addSelectionListener((SelectionListener)panel.apply(folder)));
    }

    public void addFocusHandler(FocusHandler handler){
        focusHandlers.add(handler);
        folders.forEach(folder -> folder.addFocusListener((FocusListener)handler.apply(folder)));
    }

    public void addMouseHandler(MouseHandler handler){
        mouseHandlers.add(handler);
        folders.forEach(folder -> folder.addMouseListener((MouseListener)handler.apply(folder)));
    }

    /**
     * This factory returns a Pair made of an SWT event type and a listener.
     */
    public void addListenerHandler(ListenerHandler handler){
        listenerHandlers.add(handler);
        folders.forEach(folder -> {
            Pair<Integer, Listener> listener = (Pair<Integer, Listener>)handler.apply(folder);
            folder.addListener(listener.getFirst(), listener.getSecond());
        });
    }

    public void addPaintHandler(PaintHandler handler){
        paintHandlers.add(handler);
        folders.forEach(folder -> folder.addPaintListener((PaintListener)handler.apply(folder)));
    }

    public void addCTabHandler(CTabHandler handler){
        ctabHandlers.add(handler);
        folders.forEach(folder -> folder.addCTabFolder2Listener((CTabFolder2Listener)handler.apply(folder)));
    }

    public void addShellHandler(ShellHandler handler){
        shellHandlers.add(handler);
        // Shell listeners are added to the folder's shell, so a shell with several folders gets
        // one listener per folder from each factory.
        folders.forEach(folder -> folder.getShell().addShellListener((ShellListener)handler.apply(folder)));
    }

    /**
     * Private, and used only for the constructor's removeFolder handler.
     */
    private void addDisposeHandler(DisposeHandler handler) {
        disposeHandlers.add(handler);
        folders.forEach(folder -> folder.addDisposeListener((DisposeListener)handler.apply(folder)));
    }

    /**
     * Applies every stored factory to one new folder, one kind after another and, within a kind,
     * in registration order.
     */
    private void attachHandlers(TabFolderEx folder){
        selectionHandlers.forEach(handler -> folder.addSelectionListener((SelectionListener)handler.apply(folder)));
        focusHandlers.forEach(fh -> folder.addFocusListener((FocusListener)fh.apply(folder)));
        mouseHandlers.forEach(mh -> folder.addMouseListener((MouseListener)mh.apply(folder)));

        listenerHandlers.forEach(lh -> {
            Pair<Integer, Listener> handler = (Pair<Integer, Listener>)lh.apply(folder);
            folder.addListener(handler.getFirst(), handler.getSecond());
        });

        paintHandlers.forEach(ph -> folder.addPaintListener((PaintListener)ph.apply(folder)));
        ctabHandlers.forEach(ch -> folder.addCTabFolder2Listener((CTabFolder2Listener)ch.apply(folder)));
        shellHandlers.forEach(sh -> folder.getShell().addShellListener((ShellListener)sh.apply(folder)));
        disposeHandlers.forEach(dh -> folder.addDisposeListener((DisposeListener) dh.apply(folder)));
    }

    /**
     * Items that already exist are not updated.
     */
    public void addItemHandler(ItemHandler handler){
        itemHandlers.add(handler);
    }

    private void addItemInitHandler(DisposeHandlerFactory handler) {
        itemInitHandlers.add(handler);
    }

    private void applyItemHandlers(ManagedTabItem item){
        itemHandlers.forEach(item::addListenerFactory);
        itemInitHandlers.forEach(item::addDisposeHandler);
    }

    public boolean isDisposed() {
        return root.isDisposed();
    }

    /**
     * Null once root is null or disposed.
     */
    public Shell getShell(){
        return WidgetUtils.isNullOrDisposed(root) ? null : root.getShell();
    }

    public ItemHelper getHelper() {
        return helper;
    }

    // -------------------------------------------------------------------------------------------

    /** @return list of all created TabManagers. */
    public static Collection<TabManager> getManagers() {
        // Returns a copy, so callers can iterate it while managers register or unregister.
        return new ArrayList<>(managersByShell.values());
    }

    /**
     * Skips null and disposed managers and flattens the items of the rest into an unmodifiable
     * list, since Stream.toList returns one.
     */
    public static List<ManagedTabItem> getLiveItems() {
        return getManagers().stream()
                            .filter(Objects::nonNull)
                            .filter(Predicates.not(TabManager::isDisposed))
                            .flatMap(manager -> Arrays.stream(manager.getAllItems()))
                            .toList();
    }

    /**
     * @return the tab manager that is associated with the given shell, if any.
     */
    public static TabManager findManager(Shell shell) {
        return (TabManager)managersByShell.get(shell);
    }

    /**
     * redraw all registered tab folders
     */
    public static void redrawAll() {
        for (TabManager tm : managersByShell.values()) {
            tm.redraw();
        }
    }

    /**
     * Without this call, the static map keeps the manager, and getManagers, redrawAll and
     * canCloseAll still see it.
     */
    public static void unregister(Shell shell) {
        managersByShell.remove(shell);
    }

    /**
     * Disposes all shells that are registered with this manager, if any.
     */
    public static void disposeAllShells() {
        // A failure on one shell is logged and the loop goes on. An exception from the iteration
        // itself, such as the map changing during the loop, ends it and is logged.
        try {
            for (TabManager tm : managersByShell.values()) {
                if (tm != null) {
                    Shell shell = tm.getShell();

                    if (!WidgetUtils.isNullOrDisposed(shell)) {
                        try{
                            shell.dispose();
                        } catch (Exception e){
                            Logger.debug("Couldn't dispose shell: ", e);
                        }
                    }

                }
            }
        } catch(Exception e){
            Logger.debug("Failed to dispose all shells: ", e);
        }
    }

    /**
     * Every sash built here is a DpiSashForm tracked in sashes, which the pruning and the state
     * dump both use.
     */
    protected SashForm createSash(Composite parent, int style) {
        DpiSashForm form = new DpiSashForm(parent, style);
        registerSash(form);

        return form;
    }

    private void registerSash(SashForm form) {
        sashes.add(form);
    }

    /**
     * The folder joins folders and receives every stored handler before it is returned.
     */
    private TabFolderEx createFolder(SashForm parentSash) {
        TabFolderEx folder = new TabFolderEx(this, parentSash);

        initFolder(folder);

        return folder;
    }

    private void initFolder(TabFolderEx result) {
        addFolder(result);

        attachHandlers(result);
    }

    /**
     * Does nothing once root is null or disposed; otherwise it redraws root and every listed
     * folder.
     */
    public void redraw(){
        if(WidgetUtils.isNullOrDisposed(root))
            return;

        root.redraw();

        folders.forEach(Control::redraw);
    }

    /**
     * Returns the live list itself, not a copy.
     */
    List getFolders() {
        return folders;
    }

    /**
     * Does not attach handlers; initFolder both adds the folder and attaches them.
     */
    public void addFolder(TabFolderEx folder) {
        folders.add(folder);
    }

    /**
     * Called from each folder's dispose handler, so the saved layout no longer includes that
     * folder.
     */
    public void removeFolder(TabFolderEx folder) {
        folders.remove(folder);
        persistLayout();
    }

    protected Composite getRootComposite() {
        return root;
    }

    /**
     * Returns the outermost composite this manager put into parent: the restore container while it
     * exists, otherwise root.
     */
    protected Composite getContentComposite() {
        if (WidgetUtils.isNullOrDisposed(restoreContainer)) {
            return root;
        } else {
            return restoreContainer;
        }
    }

    /*
     * return if this composite supports splitting into pages
     */
    protected boolean canSplit() {
        return false;
    }

    public abstract boolean canClose();

    // -------------------------------------------------------------------------------------------
    // settings

    /**
     * keys: "window.fullScreen", "window.maximized",
     *       "window.bounds.x/y/width/height"
     */
    protected void saveWindowState(StatefulSettings settings) {
        // Returns without saving when the window shell is null or disposed.
        Shell window = getWindowShell();
        if (WidgetUtils.isNullOrDisposed(window)) {
            return;
        }

        Rectangle bounds = window.getBounds();

        SettingsBag bag = settings.getState();

        bag.put("window.bounds.x", bounds.x);
        bag.put("window.bounds.y", bounds.y);
        bag.put("window.bounds.width", bounds.width);
        bag.put("window.bounds.height", bounds.height);
        bag.put("window.fullScreen", window.getFullScreen());
        bag.put("window.maximized", window.getMaximized());
    }

    protected void restoreWindowState(StatefulSettings settings) {
        SettingsBag bag = settings.getState();
        // An empty bag means nothing was saved. Otherwise all six keys must exist, because
        // unboxing a missing value throws.
        if (bag.isEmpty()) {
            return;
        }

        int x = bag.get("window.bounds.x");
        int y = bag.get("window.bounds.y");
        int width = bag.get("window.bounds.width");
        int height = bag.get("window.bounds.height");
        boolean fullscreen = bag.get("window.fullScreen");
        boolean maximized = bag.get("window.maximized");

        Shell window = getWindowShell();
        // The location is always applied. Maximized wins over full screen, and the saved size is
        // used only when neither flag is set; for example, with both flags true only setMaximized
        // runs.
        window.setLocation(x, y);
        if (maximized) {
            window.setMaximized(true);
        } else {
            if (fullscreen) {
                window.setFullScreen(true);
            } else {
                window.setSize(width, height);
            }
        }
        window.requestLayout();

    }

    protected void saveLayout(SettingsMap settings) {
        if (!WidgetUtils.isNullOrDisposed(rootSash)) {
            // The whole sash tree is stored under the single key form.
            settings.put("form", serializeSash(rootSash, settings));
        }
    }

    protected void restoreLayout(SettingsMap settings) {
        if (!WidgetUtils.isNullOrDisposed(rootSash)) {
            deserializeSash(rootSash, new SettingsBag(settings.get("form")));
        }
    }

    /**
     * Produces a map of orientation, children and weights, recursing into nested sashes. Each kept
     * child is wrapped with type form or folder, and controls of other kinds are skipped without
     * using a weight. index counts only kept children, so the nth weight pairs with the nth entry
     * in children.
     */
    private Map serializeSash(SashForm parentSash, SettingsMap settings) {
        SettingsBag state = new SettingsBag();

        Control[] children = parentSash.getChildren();
        int[] weights = parentSash.getWeights();

        List<Map> childrenSettings = new ArrayList<>();
        List<Integer> weightsSettings = new ArrayList<>();

        int index = 0;
        for (int i = 0; i < children.length; i++) {
            Control c = children[i];
            SettingsBag childBag;
            if (c instanceof SashForm) {
                childBag = new SettingsBag();
                childBag.put("type", "form");
                childBag.put("form", serializeSash((SashForm)c, settings));

                childrenSettings.add(childBag.toMap());
            } else
                if (c instanceof TabFolderEx) {
                    childBag = new SettingsBag();
                    childBag.put("type", "folder");
                    childBag.put("folder", serializeFolder((TabFolderEx)c, settings));

                    childrenSettings.add(childBag.toMap());
                } else {
                    continue;
                }

            weightsSettings.add(weights[index++]);
        }

        // Any style with the VERTICAL bit set is saved as vertical; everything else is saved as
        // horizontal.
        state.put("orientation", (parentSash.getOrientation() & SWT.VERTICAL) == 0 ? "horizontal" : "vertical");
        state.put("children", childrenSettings);
        state.put("weights", weightsSettings);
        return state.toMap();
    }


    /**
     * Deserializes and sets the given settings onto the given sash.
     *
     * @param topLevelSash should always start with the root sash, subsequent calls will contain the children of that sash.
     */
    private void deserializeSash(SashForm topLevelSash, SettingsBag settings) {
        // Works in two passes: it first creates every child so the sash has its full child count,
        // then sets the weights, and finally restores each child, recursing into nested sashes. An
        // orientation value other than vertical, including a missing one, gives horizontal.
        topLevelSash.setOrientation("vertical".equals(settings.get("orientation")) ? SWT.VERTICAL : SWT.HORIZONTAL);
        List<Map> children = settings.get("children");

        List<Pair<Control, SettingsBag>> componentSettings = new ArrayList<Pair<Control, SettingsBag>>();

        // iterate and initialize the components, they are restored in a separate call
        for (Map c_ : children) {
            SettingsBag c = new SettingsBag(c_);

            String componentType = c.get("type");
            if ("form".equals(componentType)) {
                SettingsBag sashSettings = new SettingsBag((Map)c.get("form"));
                SashForm form = new DpiSashForm(topLevelSash, SWT.HORIZONTAL);
                componentSettings.add(Pair.create((Control)form, sashSettings));
            } else
                if ("folder".equals(componentType)) {
                    SettingsBag folderSettings = new SettingsBag((Map)c.get("folder"));
                    TabFolderEx folder = new TabFolderEx(this, topLevelSash);
                    componentSettings.add(Pair.create((Control)folder, folderSettings));
                }
        }

        // transform the weights
        List<Integer> weights_ = settings.get("weights");
        // The weight list must match the number of children, which is why all children are created
        // in the first pass before this step.
        int[] weights = new int[weights_.size()];
        for (int i = 0; i < weights_.size(); i++) {
            weights[i] = weights_.get(i);
        }

        // weights are set before the controls are restored
        topLevelSash.setWeights(weights);

        // now actually restore the controls
        for (Pair<Control, SettingsBag> pair : componentSettings) {
            Control control = pair.getFirst();
            SettingsBag componentSettings_ = pair.getSecond();

            if (control instanceof SashForm) {
                registerSash((SashForm)control);

                deserializeSash((SashForm)control, componentSettings_);
            } else
                if (control instanceof TabFolderEx) {
                    // Restored folders go through initFolder only now, so they join folders and
                    // receive handlers in saved order.
                    initFolder((TabFolderEx)control);

                    restoreFolder((TabFolderEx)control, componentSettings_);
                }
        }
    }

    /** @return a TabsSettings */
    private Map serializeFolder(TabFolderEx folder, SettingsMap settings) {
        SettingsBag state = new SettingsBag();

        // Only items that are not disposed and have content are saved. Each one is flagged
        // selected if it is the folder's current selection.
        state.put("tabs",
                  Arrays.asList(folder.getItems())
                        .stream()
                        .filter(this::isRestorable)
                        .map(item -> serializeItem(item, settings, item == folder.getSelectedItem()))
                        .collect(Collectors.toList()));
        return state.toMap();
    }

    private boolean isRestorable(ManagedTabItem item) {
        return !WidgetUtils.isNullOrDisposed(item)
                && item.getContent() != null;
    }

    private void restoreFolder(TabFolderEx folder, SettingsBag tabsSettings) {
        // The initializer runs only while the folder's shell has no menu bar.
        if(folder.getShell().getMenuBar() == null){
            folderInitializer.accept(folder);
        }

        // Adds a FolderSelectionListener on top of the handlers attached by initFolder.
        folder.addSelectionListener(new FolderSelectionListener(this));

        for (Map m : (List<Map>)tabsSettings.get("tabs")) {
            // Cancellation is checked before each tab, so no tab after a cancel is created.
            if(restoreCancelled){
                break;
            }
            restoreItem(folder, new SettingsBag(m), true);
        }
    }

    public void restoreItem(TabFolderEx folder, SettingsBag tabSettings, boolean delayed) {
        // The saved canBeRenamed value is unboxed, so a tab map without it throws here.
        ManagedTabItem tab = addItemWithoutIndex(folder, (boolean)tabSettings.get("canBeRenamed"));
        applyItemState(tab, tabSettings, delayed);
    }


    /** @return a TabSettings */
    private Map serializeItem(ManagedTabItem item, SettingsMap settings, boolean isActive) {
        // Starts from the content's own map and adds tab decorations. Style ranges are flattened
        // into numbered keys: for example, two ranges give rangesLength 2 plus start0, length0,
        // fontStyle0, start1, length1 and fontStyle1.
        Map result = item.getContent().serialize(settings);

        StyleRange[] ranges = item.getStyleRanges();
        int len = ranges != null ? ranges.length : 0;
        result.put("rangesLength", len);
        for (int i = 0; i < len; i++) {
            result.put("start" + i, ranges[i].start);
            result.put("length" + i, ranges[i].length);
            result.put("fontStyle" + i, ranges[i].fontStyle);
        }

        result.put("text", item.getText());
        result.put("canBeRenamed", item.isClosable());
        result.put("showClose", item.getShowClose());
        result.put("selected", isActive);
        if (item.getTabColor() != null) {
            result.put("color", WidgetUtils.encodeRgb(item.getTabColor().getRGB()));
        }

        return result;
    }

    /**
     * Writes the same tab keys as serializeItem but no content state or style ranges; the id comes
     * from the content's registration.
     */
    public Map describeItem(ManagedTabItem item, boolean active) {
        Map result = new HashMap();
        result.put("id", item.getContent().getDescriptor().getRegistration().getId());

        result.put("text", item.getText());
        result.put("canBeRenamed", item.isClosable());
        result.put("showClose", item.getShowClose());
        result.put("selected", active);

        if (item.getTabColor() != null){
            result.put("color", WidgetUtils.encodeRgb(item.getTabColor().getRGB()));
        }

        return result;
    }

    /**
     * Applies text, close button, color and style ranges at once and defers content creation to
     * runWhenReady. The cast means the concrete manager must also be ReadyAware, or the call fails
     * with ClassCastException.
     */
    protected void applyItemState(ManagedTabItem tabItem, SettingsBag settings, boolean delayed) {
        TabFolderEx folder = tabItem.getFolder();

        tabItem.setText((String)settings.get("text"));
        tabItem.setShowClose((boolean)settings.get("showClose"));
        if (settings.get("color") != null) {
            tabItem.setTabColor(ColorCache.getColor(WidgetUtils.decodeRgb((int)settings.get("color"))));
        }

        // rangesLength is optional, and a missing value means no ranges. Each range gets its own
        // font from the default descriptor with the saved style, and that font is disposed when
        // root is.
        int len = settings.get("rangesLength") != null ? (int)settings.get("rangesLength") : 0;
        StyleRange[] ranges = new StyleRange[len];
        for (int i = 0; i < len; i++) {
            StyleRange range = new StyleRange();
            range.start = (int)settings.get("start" + i);
            range.length = (int)settings.get("length" + i);
            range.fontStyle = (int)settings.get("fontStyle" + i);
            range.font = JFaceResources.getDefaultFontDescriptor().setStyle(range.fontStyle).createFont(Display.getCurrent());
            getRootComposite().addDisposeListener(event -> range.font.dispose());

            ranges[i] = range;
        }
        tabItem.setStyleRanges(ranges);

        // be sure everything has been restored
        ((ReadyAware) this).runWhenReady(() -> {
            // e.g. when the user presses the 'cancel' button
            if(restoreCancelled && delayed){
                tabItem.closeWithConfirmation(true);
                return;
            }

            // The content settings are looked up by the id saved with the tab.
            SettingsMap contentSettings = SettingsRegistry.getInstance().findSettings((String)settings.get("id"));

            ParamBundle context = new ParamBundle("appWindow", AppWindow.current(),
                                                  "parent", folder,
                                                  "tabItem", tabItem);

            TabContentComposite component = (TabContentComposite)ReadyAware.findContent(TabContentComposite.class, contentSettings, context);

            // When no content can be found, an error panel is shown instead and the tab is made
            // closable.
            if (component == null) {
                component = TabRestoreErrorPanel.create(folder, contentSettings, context);
                tabItem.setShowClose(true);
            }

            tabItem.setControl(component);


            // For the tab saved as selected, the folder selects it and a Selection event carrying
            // the item is sent by hand. Folder selection listeners then run, and this manager is
            // registered with the app window.
            if (((boolean)settings.get("selected"))) {
                folder.setSelection(tabItem);

                Event event = new Event();
                event.item = tabItem;
                folder.notifyListeners(SWT.Selection, event);

                AppWindow.current().registerManager(this);
            }
        });
    }

    public void persistLayout() {
        // Does nothing until AppWindow.current() exists and reports itself initialized.
        if (AppWindow.current() != null && AppWindow.current().isInitialized()) {
            ((ReadyAware) this).persistSettings();
        }
    }

    public void onItemChanged(ManagedTabItem item) {
        // Items that have no content do not trigger a save.
        if (item.getContent() != null) {
            persistLayout();
        }
    }


}
