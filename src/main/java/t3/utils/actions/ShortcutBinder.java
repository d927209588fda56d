package t3.utils.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.shortcuts.ShortcutRegistry;

/** Shows the keyboard shortcut of a command on the menu items that run it. */
public final class ShortcutBinder {

    private ShortcutBinder() {
    }

    /** Writes the command's key after the item's text (nothing when the command has no key). */
    public static void bind(MenuItem item, MenuItemIds id) {
        int key = ShortcutRegistry.INSTANCE.getKey(id);
        if (key != 0) {
            // SWT menus show the text after a tab as the accelerator. Each call appends, so it
            // belongs once per item.
            item.setText(item.getText() + "\t" + Action.convertAccelerator(key));
        }
    }
}
