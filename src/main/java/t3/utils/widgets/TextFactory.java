/*
 * Creates bordered EditableText fields, a Text subclass that is given this factory and the parent.
 * createWidget returns the same field as a Widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

class TextFactory extends WidgetFactory {

    public Text createText(Composite parent) {
        return new EditableText(this, parent, SWT.BORDER);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createText(parent);
    }


}
