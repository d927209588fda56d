package t3.utils.widgets;

/** Another name the code uses for {@link WidgetUtils}. */
public final class WidgetHelpers extends WidgetUtils {

    /**
     * Only static members are used, so no instance is ever made.
     */
    private WidgetHelpers() {
    }
}
