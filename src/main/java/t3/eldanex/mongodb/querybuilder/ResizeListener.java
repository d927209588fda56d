/*
 * Calls resizeContent on the builder given at construction whenever the watched control is
 * resized.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/** Fits the builder's content to the scroller's width. */
class ResizeListener extends ControlAdapter {
    private final QueryBuilder builder;

    ResizeListener(QueryBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void controlResized(ControlEvent e) {
        builder.resizeContent();
    }
}
