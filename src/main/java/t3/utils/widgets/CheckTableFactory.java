/*
 * Builds an SWT Table through WidgetFactory.newTable with one fixed pattern of seven boolean flags
 * (true, true, true, false, true, false, false). createWidget returns the same table typed as a
 * plain Widget, for callers that hold only the base factory.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class CheckTableFactory extends WidgetFactory {

    public Table createTable(Composite parent) {

        return WidgetFactory.newTable(parent,
                                      true,
                                      true,
                                      true,
                                      false,
                                      true,
                                      false,
                                      false);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }

}
