package t3.eldanex.gui.aihelper;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.gui.aihelper.ui.AiHelperPanel;
import t3.utils.widgets.WidgetUtils;

/** Fits the AI helper's content to the place that shows it. */
public final class AiHelperLayout {

    private AiHelperLayout() {
    }

    /**
     * Lays the content out again in its container, which is {@code width} by {@code height} now,
     * and wraps the chat's messages again to that width.
     */
    public static void applySize(Composite content, int width, int height) {
        // Nothing is done when the content is disposed or the height is zero or less.
        if (WidgetUtils.isDisposed(content) || height <= 0) {
            return;
        }
        // The parent is laid out as well as the content, so the content's own size follows the
        // change.
        content.getParent().layout(true, true);
        // Only direct children that are chat panels get the new width.
        for (Control child : content.getChildren()) {
            if (child instanceof AiHelperPanel) {
                ((AiHelperPanel) child).resizeWidth(width);
            }
        }
    }
}
