/*
 * Creates widgets through shared factory instances and offers static builders for tables, trees,
 * labels and spacers, plus a border painter. Each constant is one factory object, and the many
 * alias fields point to the same instances, so TOOLBAR, HEADER, SECTION and INSTANCE all give the
 * same flat tool bar. The create method casts whatever createWidget makes to the caller's type,
 * and newTable and newTree share one style-building routine.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Makes one kind of widget with the program's usual style; the shared factories are the constants
 * below. Subclasses say which widget {@link #createWidget} makes.
 */
public abstract class WidgetFactory {

    public static final WidgetFactory TEXT = new TextFactory();
    public static final WidgetFactory textFactory = TEXT;
    /**
     * This factory builds an EditableText with the BORDER and PASSWORD styles.
     */
    public static final WidgetFactory PASSWORD = new WidgetFactory() {
        @Override
        public Widget createWidget(Composite parent) {
            return new EditableText(this, parent, SWT.BORDER | SWT.PASSWORD);
        }
    };
    public static final WidgetFactory COMBO = new ComboFactory();
    public static final WidgetFactory comboFactory = COMBO;
    public static final WidgetFactory COMBO_FACTORY = COMBO;
    public static final WidgetFactory comboBuilder = COMBO;
    /**
     * This is a separate instance from ToolBarFactory.DEFAULT, though its bars have the same flat
     * style.
     */
    public static final WidgetFactory TOOLBAR = new ToolBarFactory(SWT.FLAT);
    public static final WidgetFactory TOOL_BAR = TOOLBAR;
    public static final WidgetFactory toolBarFactory = TOOLBAR;
    public static final WidgetFactory toolBar = TOOLBAR;
    public static final WidgetFactory toolBarBuilder = TOOLBAR;
    public static final WidgetFactory ICON_TOOLBAR = TOOLBAR;
    public static final WidgetFactory COMPACT_TOOLBAR = TOOLBAR;
    /**
     * Makes flat bars whose items put their text to the right of the image.
     */
    public static final WidgetFactory BUTTON_TOOLBAR = new ToolBarFactory(SWT.FLAT | SWT.RIGHT);
    public static final WidgetFactory HEADER = TOOLBAR;
    public static final WidgetFactory SECTION = TOOLBAR;
    public static final WidgetFactory INSTANCE = TOOLBAR;
    public static final WidgetFactory TABLE = new FullTableFactory();
    public static final WidgetFactory table = TABLE;
    public static final WidgetFactory tableFactory = TABLE;
    public static final WidgetFactory TREE = new TreeFactory();

    public abstract Widget createWidget(Composite parent);

    /** The widget, as the type the caller takes it as. */
    @SuppressWarnings("unchecked")
    public <T extends Widget> T create(Composite parent) {
        // The cast is unchecked, so asking for a type this factory does not make fails with
        // ClassCastException where the result is assigned.
        return (T) createWidget(parent);
    }

    public Widget createToolBar(Composite parent) {
        return new ToolBar(parent, SWT.FLAT);
    }

    public Widget createTable(Composite parent) {
        // The table has a border, full-row selection, a visible header, single selection and
        // lines, with no check boxes and no virtual mode.
        return newTable(parent, true, true, true, true, true, false, false);
    }

    /** A wrapping Label, or a Link that opens its targets in the browser. */
    public static Control create(Composite parent, boolean link) {
        return WidgetUtils.createLabelOrLink(parent, link);
    }

    public static Label addSpacer(Composite parent) {
        // The spacer spans one column and one row.
        return WidgetUtils.addSpacer(parent, new Point(1, 1));
    }

    public static Display getDisplay() {
        // Returns the current thread's display, or the default one when there is none.
        return WidgetUtils.getDisplay();
    }

    /**
     * A table: with a border, full-row selection, a visible header, single selection (else
     * multiple), visible lines, check boxes, virtual.
     */
    public static Table newTable(Composite parent, boolean border, boolean fullSelection, boolean header,
            boolean single, boolean lines, boolean check, boolean virtual) {
        // The flags reach style in a different order than the parameters: check comes before
        // single.
        Table result = new Table(parent, style(border, fullSelection, check, single, virtual));
        result.setHeaderVisible(header);
        result.setLinesVisible(lines);
        return result;
    }

    /** A tree, with the same flags as {@link #newTable}. */
    public static Tree newTree(Composite parent, boolean border, boolean fullSelection, boolean header,
            boolean single, boolean lines, boolean check, boolean virtual) {
        Tree result = new Tree(parent, style(border, fullSelection, check, single, virtual));
        result.setHeaderVisible(header);
        result.setLinesVisible(lines);
        return result;
    }

    private static int style(boolean border, boolean fullSelection, boolean check, boolean single, boolean virtual) {
        // For example, setting single, border and full selection gives SINGLE | H_SCROLL |
        // V_SCROLL | BORDER | FULL_SELECTION; both scroll bars are always added.
        int style = single ? SWT.SINGLE : SWT.MULTI;
        style |= SWT.H_SCROLL | SWT.V_SCROLL;
        if (border) {
            style |= SWT.BORDER;
        }
        if (fullSelection) {
            style |= SWT.FULL_SELECTION;
        }
        if (check) {
            style |= SWT.CHECK;
        }
        if (virtual) {
            style |= SWT.VIRTUAL;
        }
        return style;
    }

    /** Draws a line in the given colour along the chosen edges (top, right, bottom, left). */
    public static void drawBorder(GC gc, Control control, Color color, boolean top, boolean right, boolean bottom,
            boolean left) {
        // Lines are drawn in the control's own coordinates, so gc must paint on this control. The
        // last pixel is at size - 1: a 100 by 20 control gets its right edge at x = 99, running
        // from y 0 to 19.
        Point size = control.getSize();
        // The colour stays set on gc after this method returns.
        gc.setForeground(color);
        if (top) {
            gc.drawLine(0, 0, size.x - 1, 0);
        }
        if (right) {
            gc.drawLine(size.x - 1, 0, size.x - 1, size.y - 1);
        }
        if (bottom) {
            gc.drawLine(0, size.y - 1, size.x - 1, size.y - 1);
        }
        if (left) {
            gc.drawLine(0, 0, 0, size.y - 1);
        }
    }
}
