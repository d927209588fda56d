package t3.utils.aq.tabs;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.SashForm;
import t3.utils.widgets.WidgetUtils;

/**
 * The sash form that holds tab folders side by side or one above the other; its sashes are as
 * wide as the screen's scale asks.
 */
public class DpiSashForm extends SashForm {

    public DpiSashForm(Composite parent, int style) {
        super(parent, style);
        // The width of 4 is scaled by WidgetUtils.scale, so the sash stays as easy to grab on
        // screens with higher scaling.
        setSashWidth(WidgetUtils.scale(4));
    }
}
