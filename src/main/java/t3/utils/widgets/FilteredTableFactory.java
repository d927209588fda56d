/*
 * Builds an SWT Table through WidgetFactory.newTable with the flag pattern true, true, false,
 * false, true, false, true. It is the only table factory here whose last flag is true.
 * createWidget returns the table as a Widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class FilteredTableFactory extends WidgetFactory {

    public Table createTable(Composite parent) {

        return WidgetFactory.newTable(parent,
                                      true,
                                      true,
                                      false,
                                      false,
                                      true,
                                      false,
                                      true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTable(parent);
    }

}
