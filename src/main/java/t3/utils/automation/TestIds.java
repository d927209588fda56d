package t3.utils.automation;

import org.eclipse.swt.widgets.Widget;

/**
 * Names widgets for UI automation: the id is stored as the widget's data under {@link #KEY}.
 */
public final class TestIds {

    public static final String KEY = "test-id";

    private TestIds() {
    }

    public static <W extends Widget> W assign(W widget, String id) {
        // Replaces any data stored earlier under the same key. The widget is returned so the call
        // can wrap a constructor.
        widget.setData(KEY, id);
        return widget;
    }
}
