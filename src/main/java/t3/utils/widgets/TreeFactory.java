/*
 * Builds an SWT Tree through WidgetFactory.newTree with seven flags, of which only the last is
 * true. createWidget returns that tree typed as a Widget, for callers that hold only the base
 * factory.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactory extends WidgetFactory {

    public Tree createTree(Composite parent) {

        return WidgetFactory.newTree(parent,
                                     false,
                                     false,
                                     false,
                                     false,
                                     false,
                                     false,
                                     true);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTree(parent);
    }

}
