package t3.utils.swt;

import t3.utils.widgets.WidgetUtils;

/** Another name the code uses for {@link WidgetUtils}. */
public final class SwtUtils extends WidgetUtils {

    private SwtUtils() {
    }
}
