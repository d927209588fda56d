/*
 * Selection listener for one colour menu entry: every selection hands the same colour, fixed when
 * the listener is made, to the consumer.
 */
package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;

/** Hands the menu entry's colour to the consumer. */
class ColorAction extends SelectionAdapter {

    /**
     * Raw Consumer, so accept takes the Color as a plain object.
     */
    final Consumer consumer;
    final Color color;

    ColorAction(Consumer consumer, Color color) {
        this.consumer = consumer;
        this.color = color;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        consumer.accept(color);
    }
}
