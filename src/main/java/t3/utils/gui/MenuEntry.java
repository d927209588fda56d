package t3.utils.gui;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** A menu item of the program's menus. */
public class MenuEntry extends MenuItem {

    public MenuEntry(Menu parent, int style) {
        super(parent, style);
    }

    /** Back to the plain state: enabled, no image, no accelerator. */
    public void setDefaults() {
        setEnabled(true);
        setImage(null);
        // An accelerator of 0 removes any key binding.
        setAccelerator(0);
    }

    /**
     * SWT rejects subclasses of its widgets unless checkSubclass is overridden. This empty
     * override lets MenuEntry extend MenuItem.
     */
    @Override
    protected void checkSubclass() {
        // a plain MenuItem
    }
}
