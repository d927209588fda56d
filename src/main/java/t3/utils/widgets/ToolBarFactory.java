/*
 * Builds ToolBar widgets that all use the one style given at construction; DEFAULT gives flat
 * bars.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

/** Makes tool bars of one style. */
public class ToolBarFactory extends WidgetFactory {

    public static final ToolBarFactory DEFAULT = new ToolBarFactory(SWT.FLAT);

    private final int style;

    public ToolBarFactory(int style) {
        this.style = style;
    }

    @Override
    public ToolBar createToolBar(Composite parent) {
        return new ToolBar(parent, style);
    }

    @Override
    public Widget createWidget(Composite parent) {
        // Both entry points, the generic one and the tool-bar one, create the same kind of bar.
        return createToolBar(parent);
    }
}
