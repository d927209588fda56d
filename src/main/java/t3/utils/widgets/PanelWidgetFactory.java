/*
 * Produces JsonEditor instances through JsonEditor.create; createWidget returns that editor typed
 * as a Widget for generic factory callers.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

import t3.utils.editor.text.JsonEditor;

class PanelWidgetFactory extends WidgetFactory {

    public JsonEditor createEditor(Composite parent) {
        return JsonEditor.create(parent);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createEditor(parent);
    }

}
