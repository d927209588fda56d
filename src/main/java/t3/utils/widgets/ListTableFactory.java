/*
 * Builds an SWT Table through WidgetFactory.newTable with only the first and fourth of its seven
 * flags true, the fewest set of any table factory here. createWidget returns it as a Widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class ListTableFactory extends WidgetFactory {

    public Table createTable(Composite parent) {

        return WidgetFactory.newTable(parent,
                                      true,
                                      false,
                                      false,
                                      true,
                                      false,
                                      false,
                                      false);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }

}
