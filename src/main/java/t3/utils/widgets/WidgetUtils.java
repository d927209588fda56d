package t3.utils.widgets;

import java.util.function.Supplier;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/**
 * Static SWT helpers: disposal checks, running code on the UI thread, DPI scaling and small
 * widget builders. {@code t3.utils.swt.SwtUtils} and {@link SwtUtil} are other names for it.
 */
public class WidgetUtils {

    /** The DPI SWT sizes in this code are written for. */
    private static final int BASE_DPI = 96;

    /**
     * Protected rather than private so that WidgetHelpers can extend this class.
     */
    protected WidgetUtils() {
    }

    // ---- disposal -------------------------------------------------------------------------

    /**
     * True when the thing is null or disposed: a widget, a graphics resource, or a viewer whose
     * control is gone.
     */
    public static boolean isDisposed(Object o) {
        // Null counts as disposed, so a field that was never set passes the same check as a dead
        // widget.
        if (o == null) {
            return true;
        }
        if (o instanceof Widget) {
            return ((Widget) o).isDisposed();
        }
        if (o instanceof Resource) {
            return ((Resource) o).isDisposed();
        }
        if (o instanceof Viewer) {
            // A viewer is judged by its control; a viewer whose control is null counts as
            // disposed.
            return isDisposed(((Viewer) o).getControl());
        }
        // Any other kind of object never counts as disposed, so isAlive is true for it.
        return false;
    }

    public static boolean isNullOrDisposed(Object o) {
        return isDisposed(o);
    }

    public static boolean isDisposedOrNull(Object o) {
        return isDisposed(o);
    }

    public static boolean isGone(Object o) {
        return isDisposed(o);
    }

    public static boolean isDisposedItem(Object o) {
        return isDisposed(o);
    }

    public static boolean isAlive(Object o) {
        return !isDisposed(o);
    }

    /** Whether the control is alive and still in a window that is not disposed. */
    public static boolean isAttached(Object o) {
        // Anything that is not a Control is false here, even a live widget such as an item.
        if (!(o instanceof Control) || isDisposed(o)) {
            return false;
        }
        Shell shell = ((Control) o).getShell();
        return shell != null && !shell.isDisposed();
    }

    public static boolean isUsable(Object o) {
        return !isDisposed(o);
    }

    public static boolean isReady(Object o) {
        return !isDisposed(o);
    }

    /**
     * An empty list has nothing disposed, so this gives false, while allDisposed gives true.
     */
    public static boolean anyDisposed(Object... items) {
        for (Object o : items) {
            if (isDisposed(o)) {
                return true;
            }
        }
        return false;
    }

    public static boolean allDisposed(Object... items) {
        for (Object o : items) {
            if (!isDisposed(o)) {
                return false;
            }
        }
        return true;
    }

    // ---- UI thread ------------------------------------------------------------------------

    public static Display getDisplay() {
        Display current = Display.getCurrent();
        // getCurrent is only set on a UI thread; from other threads the default display is used.
        return current != null ? current : Display.getDefault();
    }

    private static boolean onUiThread(Display display) {
        return display.getThread() == Thread.currentThread();
    }

    /** Runs the task later on the UI thread; nothing happens once the display is gone. */
    public static void runAsync(Runnable task) {
        runAsync(getDisplay(), task);
    }

    public static void runAsync(Display display, Runnable task) {
        // asyncExec on a disposed display would throw, so the task is dropped instead.
        if (display != null && !display.isDisposed()) {
            display.asyncExec(task);
        }
    }

    /** Runs the task later on the UI thread, if the widget is still alive by then. */
    public static void runAsync(Widget widget, Runnable task) {
        if (isDisposed(widget)) {
            return;
        }
        // Checked again when the task runs, because the widget may be disposed in between; the
        // task is then skipped without notice.
        widget.getDisplay().asyncExec(() -> {
            if (!isDisposed(widget)) {
                task.run();
            }
        });
    }

    public static void asyncExec(Runnable task) {
        runAsync(task);
    }

    public static void asyncExec(Widget widget, Runnable task) {
        runAsync(widget, task);
    }

    public static void runLater(Runnable task) {
        runAsync(task);
    }

    /** Runs the task on the UI thread and waits for it. */
    public static void runSync(Runnable task) {
        Display display = getDisplay();
        // On the UI thread the task runs inline; off it, a disposed display means the task is
        // silently dropped.
        if (onUiThread(display)) {
            task.run();
        } else if (!display.isDisposed()) {
            display.syncExec(task);
        }
    }

    public static void runSync(Widget widget, Runnable task) {
        runSync(() -> {
            if (!isDisposed(widget)) {
                task.run();
            }
        });
    }

    public static void syncExec(Runnable task) {
        runSync(task);
    }

    public static void syncExec(Widget widget, Runnable task) {
        runSync(widget, task);
    }

    /** Computes a value on the UI thread and returns it to the calling thread. */
    public static <T> T syncExec(Supplier<T> supplier) {
        // A one-element array lets the lambda hand the value out; it stays null when the task is
        // dropped.
        Object[] result = new Object[1];
        runSync(() -> result[0] = supplier.get());
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Runs the task now when called on the UI thread, else later on it. */
    public static void runOnUi(Runnable task) {
        Display display = getDisplay();
        // On the UI thread the task is done before this returns; from other threads the caller
        // cannot rely on it having run.
        if (onUiThread(display)) {
            task.run();
        } else {
            runAsync(display, task);
        }
    }

    public static void runInUi(Runnable task) {
        runOnUi(task);
    }

    public static void runOnUiThread(Runnable task) {
        runOnUi(task);
    }

    public static void runOnDisplay(Display display, Runnable task) {
        // The display must not be null here.
        if (onUiThread(display)) {
            task.run();
        } else {
            runAsync(display, task);
        }
    }

    /**
     * Runs the task on the widget's UI thread, always later (also when called there, so that a
     * modal dialog the caller opens next is open by then), and only while the widget is alive.
     */
    public static void runInUiThread(Widget widget, Runnable task) {
        runAsync(widget, task);
    }

    public static void runInUiThread(Viewer viewer, Runnable task) {
        // A viewer without a control counts as disposed, so nothing runs.
        runInUiThread(viewer.getControl(), task);
    }

    public static void runOnControl(Widget widget, Runnable task) {
        runInUiThread(widget, task);
    }

    public static void runIfAlive(Widget widget, Runnable task) {
        // Runs on the calling thread; no switch to the UI thread.
        if (!isDisposed(widget)) {
            task.run();
        }
    }

    public static void runWith(Widget widget, Runnable task) {
        runIfAlive(widget, task);
    }

    public static void runWhenAlive(Widget widget, Runnable task) {
        runIfAlive(widget, task);
    }

    // ---- scaling --------------------------------------------------------------------------

    /** Scales a size written for 96 DPI to the screen's DPI. */
    /** Width of a one-pixel line on this screen (more on high-DPI screens). */
    public static int getLineWidth() {
        // Integer scaling can round 1 down to 0 below 96 DPI (72 DPI: 1*72/96 = 0), so at least
        // one pixel is kept; at 192 DPI this gives 2.
        return Math.max(1, scale(1));
    }

    /** Width of the colored stripe over a tab whose inner width is given (its border left out). */
    public static int stripeWidth(int innerWidth) {
        // Example: inner width 100 with a 2-pixel line gives 99; the floor of 0 stops tiny tabs
        // going negative.
        return Math.max(0, innerWidth - getLineWidth() + 1);
    }

    public static int scale(int size) {
        return scaleX(size);
    }

    /** True for a control that is missing or disposed, so it has nothing to offer. */
    public static boolean isEmpty(Control control) {
        return control == null || control.isDisposed();
    }

    public static int scaled(int size) {
        return scaleX(size);
    }

    public static int toPixels(int size) {
        return scaleX(size);
    }

    public static int scaleX(int size) {
        // Multiplies before dividing so integer maths keeps precision: 10 at 144 DPI is 1440/96 =
        // 15, where dividing first would give 10. The result is cut toward zero.
        return size * getDisplay().getDPI().x / BASE_DPI;
    }

    public static int scaleY(int size) {
        // Uses the vertical DPI, which can differ from the horizontal one.
        return size * getDisplay().getDPI().y / BASE_DPI;
    }

    public static int scaleWidth(int size) {
        return scaleX(size);
    }

    public static int scaleHeight(int size) {
        return scaleY(size);
    }

    // ---- layout ---------------------------------------------------------------------------

    /** Lays the composite and all its descendants out again. */
    public static void relayout(Composite composite) {
        if (!isDisposed(composite)) {
            // The first true drops cached sizes, the second lays out every descendant, not just
            // direct children.
            composite.layout(true, true);
        }
    }

    public static void updateLayout(Composite composite) {
        relayout(composite);
    }

    public static void flushLayout(Composite composite) {
        relayout(composite);
    }

    /** Disposes every child of the composite. */
    public static void clearChildren(Composite composite) {
        // The composite itself stays and is not laid out again; callers relayout afterwards.
        for (Control child : composite.getChildren()) {
            child.dispose();
        }
    }

    public static void setEnabledRecursive(Control control, boolean enabled) {
        // Every descendant gets the same state, so a child that was disabled on its own is enabled
        // again with the rest.
        control.setEnabled(enabled);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                setEnabledRecursive(child, enabled);
            }
        }
    }

    private static int columnsOf(Composite parent) {
        // A parent without a grid layout counts as one column.
        return parent.getLayout() instanceof GridLayout ? ((GridLayout) parent.getLayout()).numColumns : 1;
    }

    /** A horizontal line across all columns of a grid. */
    public static Label addSeparator(Composite parent) {
        Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        // Spans every column so the line takes a whole row.
        line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, columnsOf(parent), 1));
        return line;
    }

    public static Label separator(Composite parent) {
        return addSeparator(parent);
    }

    public static Label createSeparator(Composite parent) {
        return addSeparator(parent);
    }

    /** An empty cell. */
    public static Label addSpacer(Composite parent) {
        return addSpacer(parent, new Point(1, 1));
    }

    /** An empty cell spanning the given columns and rows. */
    public static Label addSpacer(Composite parent, Point span) {
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, span.x, span.y));
        return spacer;
    }

    public static Label addFiller(Composite parent, Point span) {
        return addSpacer(parent, span);
    }

    // ---- widgets --------------------------------------------------------------------------

    /** A Label, or a Link (whose targets the caller handles) when {@code link} is set. */
    public static Control createLabel(Composite parent, boolean link) {
        // Unlike createLabelOrLink, no click handling is added and the Label does not wrap.
        return link ? new Link(parent, SWT.NONE) : new Label(parent, SWT.NONE);
    }

    /** A Link when links are wanted, else a Label. */
    public static Control createLabelOrLink(Composite parent, boolean link) {
        if (link) {
            Link result = new Link(parent, SWT.NONE);
            openLinks(result);
            return result;
        }
        return new Label(parent, SWT.WRAP);
    }

    /** Opens the link's targets in the system browser when clicked. */
    public static void openLinks(Link link) {
        link.addListener(SWT.Selection, e -> {
            // Selections with no target text are ignored; otherwise the system's program for it is
            // launched.
            if (e.text != null && !e.text.isEmpty()) {
                Program.launch(e.text);
            }
        });
    }

    public static void configureLink(Link link) {
        openLinks(link);
    }

    public static void enableLinks(Link link) {
        openLinks(link);
    }

    public static void enableLinkNavigation(Link link) {
        openLinks(link);
    }

    /**
     * A help icon whose tooltip is the given text; clicking it shows the text in a popup of the
     * given width.
     */
    public static ToolBar addHelp(Composite parent, String text, int width) {
        ToolBar bar = new ToolBar(parent, SWT.FLAT);
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setImage(IconLoader.load(IconName.Help));
        item.setToolTipText(text);
        item.addSelectionListener(new HelpOpener(bar, text, width, item));
        return bar;
    }

    public static ToolBar addHelp(Composite parent, String text) {
        // Same width as the wrap width used in addInfoText.
        return addHelp(parent, text, 300);
    }

    public static ToolBar addHelpIcon(Composite parent, String text) {
        return addHelp(parent, text);
    }

    public static ToolBar addHelpIcon(Composite parent, String text, int width) {
        return addHelp(parent, text, width);
    }

    /** A row with the info icon and the wrapped text, across all columns of the parent's grid. */
    public static Composite addInfoText(Composite parent, String text) {
        Composite row = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        // No side margins, so the icon lines up with the parent's other cells; top and bottom
        // margins stay.
        layout.marginWidth = 0;
        row.setLayout(layout);
        row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, columnsOf(parent), 1));
        Label icon = new Label(row, SWT.NONE);
        icon.setImage(IconLoader.load(IconName.Info));
        // Top-aligned so the icon stays by the first line of wrapped text.
        icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
        Label label = new Label(row, SWT.WRAP);
        label.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        // Without a width hint a wrapping label asks for its whole text on one line and widens the
        // row.
        data.widthHint = 300;
        label.setLayoutData(data);
        return row;
    }

    /** The text field's trimmed value as a number, or null when it holds none. */
    public static Integer getInteger(Text text) {
        try {
            // " 42 " gives 42 and "+7" gives 7; empty text, decimals or values outside int give
            // null.
            return Integer.valueOf(text.getText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static void bringToFront(Shell shell) {
        if (isDisposed(shell)) {
            return;
        }
        // Restored and shown first so that forceActive acts on a visible window.
        shell.setMinimized(false);
        shell.setVisible(true);
        shell.forceActive();
    }

    public static int encodeRgb(RGB rgb) {
        // Packs 0–255 channels as 0xRRGGBB: (255, 128, 0) gives 0xFF8000.
        return (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
    }

    public static RGB decodeRgb(int value) {
        // Bits above the low 24 are ignored, so decodeRgb(encodeRgb(c)) equals c.
        return new RGB((value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff);
    }

    /** Runs the task now if the control is showing, else the first time it is shown. */
    public static void runWhenVisible(Control control, Runnable task) {
        if (isDisposed(control)) {
            return;
        }
        // isVisible is only true when the control and all its ancestors are visible.
        if (control.isVisible()) {
            task.run();
            return;
        }
        control.addListener(SWT.Show, new Listener() {
            @Override
            public void handleEvent(org.eclipse.swt.widgets.Event event) {
                // Removed before running so the task runs once, even if it shows the control
                // again; if the control is never shown, the task never runs.
                control.removeListener(SWT.Show, this);
                task.run();
            }
        });
    }

    /** Runs the task now, for code that sets theme colours on the control. */
    public static void withTheme(Control control, Runnable task) {
        // Runs at once on the calling thread and only while the control is alive.
        runIfAlive(control, task);
    }

    /** Draws border lines in the widget border colour along the chosen edges. */
    public static void paintBorders(GC gc, Control control, boolean top, boolean right, boolean bottom, boolean left) {
        Color color = control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        WidgetFactory.drawBorder(gc, control, color, top, right, bottom, left);
    }

    public static void paintBorder(GC gc, Control control, boolean top, boolean right, boolean bottom, boolean left) {
        paintBorders(gc, control, top, right, bottom, left);
    }

    public static void drawBorders(GC gc, Control control, boolean top, boolean right, boolean bottom, boolean left) {
        paintBorders(gc, control, top, right, bottom, left);
    }

    /** Draws a border line along the top of a section of a screen. */
    public static void configureSection(Composite section) {
        // Each call adds another paint listener, so calling it twice draws the line twice.
        section.addPaintListener(e -> paintBorders(e.gc, section, true, false, false, false));
    }

    /** Puts the caret at the offset within the line (both from 0), kept inside the text. */
    public static void moveCaret(int line, int offset, org.eclipse.swt.custom.StyledText text) {
        int lineIndex = Math.max(0, Math.min(line, text.getLineCount() - 1));
        int start = text.getOffsetAtLine(lineIndex);
        // The offset is kept within the whole text, not the line, so a large offset can land in a
        // later line.
        text.setCaretOffset(Math.min(start + Math.max(0, offset), text.getCharCount()));
        // Scrolls so the caret can be seen.
        text.showSelection();
    }

    /**
     * A composite with a grid of the given columns, filling its cell; the flags say whether the
     * columns are equal, whether it grabs horizontal and vertical space, and whether its layout
     * has no margins.
     */
    public static Composite createGridComposite(Composite parent, int columns, boolean equalWidth, boolean grabHorizontal,
            boolean grabVertical, boolean noMargins) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, equalWidth);
        // Only the margins are cleared; spacing between cells stays.
        if (noMargins) {
            layout.marginWidth = 0;
            layout.marginHeight = 0;
        }
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, grabHorizontal, grabVertical));
        return composite;
    }

    public static Composite createComposite(Composite parent, int columns, boolean equalWidth, boolean grabHorizontal,
            boolean grabVertical, boolean noMargins) {
        return createGridComposite(parent, columns, equalWidth, grabHorizontal, grabVertical, noMargins);
    }

    /** A flat tool bar with one info icon whose tooltip is the text, wrapped at the given width. */
    public static ToolBar createInfoToolBar(Composite parent, String text, int width) {
        ToolBar bar = new ToolBar(parent, SWT.FLAT);
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setImage(IconLoader.load(IconName.Info));
        item.setToolTipText(text);
        return bar;
    }

    public static CTabItem createTabItem(CTabFolder folder, int style) {
        return new CTabItem(folder, style);
    }

    public static CTabItem createTabItem(CTabFolder folder, int style, int index) {
        return new CTabItem(folder, style, index);
    }

    /** The page a factory builds inside the folder, for adding as a tab. */
    public static <T extends Control> T createTabContent(Composite folder, java.util.function.Function<Composite, T> page) {
        return page.apply(folder);
    }

    /** Shows the label's text in bold. */
    public static void highlight(Control control) {
        // The registry owns the bold font, so it must not be disposed here or by the caller.
        control.setFont(org.eclipse.jface.resource.JFaceResources.getFontRegistry().getBold(
                org.eclipse.jface.resource.JFaceResources.DEFAULT_FONT));
    }

    public static Button createCheckButton(Composite parent) {
        return new Button(parent, SWT.CHECK);
    }

    public static void setTooltip(Control control, String text) {
        // Every descendant gets the same tooltip, so it shows wherever the pointer rests.
        control.setToolTipText(text);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                setTooltip(child, text);
            }
        }
    }

    /** Gives the control and all its descendants the menu. */
    public static void attachMenu(Control control, Menu menu) {
        // One menu is shared by the control and all its descendants.
        control.setMenu(menu);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                attachMenu(child, menu);
            }
        }
    }

    public static void applyLayoutData(Control control, Object layoutData) {
        control.setLayoutData(layoutData);
    }

    /** Resizes the control to its preferred size. */
    public static void sizeToFit(Control control) {
        // Ignores layout data and the parent's layout; the size is the control's own preferred
        // size.
        control.setSize(control.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    public static boolean areAllHidden(Widget[] widgets) {
        for (Widget w : widgets) {
            // Non-controls and disposed widgets are skipped, so an empty array gives true.
            // getVisible is the widget's own flag, not its ancestors'.
            if (w instanceof Control && !w.isDisposed() && ((Control) w).getVisible()) {
                return false;
            }
        }
        return true;
    }

    /** The outermost shell above the given one. */
    public static Shell topLevelShell(Shell shell) {
        Shell result = shell;
        // The shell must not be null; a shell with no Shell parent is returned as it is.
        while (result.getParent() instanceof Shell) {
            result = (Shell) result.getParent();
        }
        return result;
    }

    /**
     * Keyed by identity; entries are never removed, so each source image stays referenced here.
     */
    private static final java.util.Map<Image, Image> DISABLED = new java.util.IdentityHashMap<>();

    /**
     * A greyed copy of the image, made once per image and disposed with the display; an image
     * that is already such a copy is returned as it is.
     */
    public static Image disabledImage(Image image) {
        // Greying a grey copy again would only add another copy, so copies come back unchanged.
        if (DISABLED.containsValue(image)) {
            return image;
        }
        Image disabled = DISABLED.get(image);
        // Made again if the copy was disposed elsewhere.
        if (disabled == null || disabled.isDisposed()) {
            disabled = new Image(image.getDevice(), image, SWT.IMAGE_DISABLE);
            // The copy is owned here and disposed with the display; the source image remains the
            // caller's.
            getDisplay().disposeExec(disabled::dispose);
            DISABLED.put(image, disabled);
        }
        return disabled;
    }

    /** Runs the action once the control's pending events are handled, unless it is disposed by then. */
    public static void flushBindAction(org.eclipse.swt.widgets.Control control, Runnable action) {
        // Deferred even on the UI thread, so the action runs after the events already queued.
        control.getDisplay().asyncExec(() -> {
            if (!control.isDisposed()) {
                action.run();
            }
        });
    }

    /** Sizes a tool bar to the items added to it. */
    public static void prepareToolBar(ToolBar toolBar) {
        // Call after all items are added; later items are not counted.
        toolBar.pack();
    }
}
