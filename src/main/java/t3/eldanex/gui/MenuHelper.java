package t3.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Fills SWT menus from a {@link MenuBuilder}. */
public final class MenuHelper {

    private MenuHelper() {
    }

    public static void clear(Menu menu) {
        for (MenuItem item : menu.getItems()) {
            // Disposing removes each item from the menu.
            item.dispose();
        }
    }

    /** Adds the items; separators only between items, never at the ends or twice in a row. */
    public static void populate(Menu menu, MenuBuilder builder) {
        boolean separator = false;
        for (int i = 0; i < builder.texts.size(); i++) {
            Runnable action = builder.actions.get(i);
            if (action == null) {
                // A separator is only noted when the menu already has items, so none comes first.
                separator = menu.getItemCount() > 0;
                continue;
            }
            // A separator is written only before an item that follows it, so none comes last, and
            // several in a row become one.
            if (separator) {
                new MenuItem(menu, SWT.SEPARATOR);
                separator = false;
            }
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(builder.texts.get(i));
            item.addListener(SWT.Selection, e -> action.run());
        }
    }
}
