/*
 * Builds an SWT Table through WidgetFactory.newTable with the first five of its seven flags true
 * and the last two false, the most flags set of any table factory here. createWidget returns it as
 * a Widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class FullTableFactory extends WidgetFactory {

    public Table createTable(Composite parent) {

        return WidgetFactory.newTable(parent,
                                      true,
                                      true,
                                      true,
                                      true,
                                      true,
                                      false,
                                      false);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }

}
