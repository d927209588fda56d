/*
 * Menu listener that opens an SWT colour dialog on the menu's shell, preselects the colour read
 * from the supplier, and passes the picked colour to the consumer as a Color from ColorCache.
 */
package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Menu;

import t3.utils.gui.ColorCache;

/**
 * Opens the colour picker, starting at the current colour, and hands the chosen colour to the
 * consumer; cancelling hands nothing.
 */
class CustomColorListener extends SelectionAdapter {

    final Menu menu;
    final Supplier current;
    final Consumer consumer;

    CustomColorListener(Menu menu, Supplier current, Consumer consumer) {
        this.menu = menu;
        this.current = current;
        this.consumer = consumer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ColorDialog dialog = new ColorDialog(menu.getShell());
        // The supplier may give a Color or an RGB; any other value, null included, leaves the
        // dialog at its own starting colour.
        Object now = current.get();
        if (now instanceof Color) {
            dialog.setRGB(((Color) now).getRGB());
        } else if (now instanceof RGB) {
            dialog.setRGB((RGB) now);
        }
        // open blocks until the dialog closes and returns null on cancel, so the consumer is then
        // not called.
        RGB chosen = dialog.open();
        if (chosen != null) {
            consumer.accept(ColorCache.getColor(chosen));
        }
    }
}
