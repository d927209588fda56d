package t3.utils.actions;

import org.eclipse.swt.widgets.MenuItem;

import t3.utils.shortcuts.ShortcutRegistry;

/** Shows the keyboard shortcut of a command on the menu items that run it. */
public final class ShortcutBinder {

    private ShortcutBinder() {
    }

    /** Gives the item the command's key as its accelerator (none when the command has no key). */
    public static void bind(MenuItem item, MenuItemIds id) {
        item.setAccelerator(ShortcutRegistry.INSTANCE.getKey(id));
    }
}
