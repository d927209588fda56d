/*
 * Builds SWT color-choice menus: a cascade entry whose submenu offers a default entry, one entry
 * per PresetColor and a Custom entry, each wired to the same consumer. The submenu is filled once,
 * at creation time, so its preset entries reflect PresetColor's values at that moment.
 */
package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ColorCache;
import t3.utils.gui.MenuEntry;
import t3.utils.gui.colorscheme.PresetColor;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

public class ColorMenus {

    public static Image colorPickerIcon() {

        return IconLoader.load(IconName.ColorPicker);
    }

    /**
     * The text argument labels the default entry inside the submenu. The cascade item itself is
     * always captioned "Choose Color" and shows the color-picker icon.
     */
    public static MenuEntry createColorMenuItem(Menu parent,
                                                Consumer whenChosen,
                                                Supplier getSelection,
                                                String text) {

        MenuEntry item = new MenuEntry(parent, SWT.CASCADE);
        item.setText("Choose Color");
        item.setImage(colorPickerIcon());

        // The submenu is created on the parent menu and attached before it is filled, so the
        // cascade item opens it directly.
        Menu colorMenu = new Menu(parent);
        item.setMenu(colorMenu);

        fillColorMenu(colorMenu, whenChosen, getSelection, text);
        return item;

    }

    /**
     * Convenience overload that labels the default entry "Default".
     */
    public static MenuEntry createColorMenuItem(Menu parent,
                                                Consumer whenChosen,
                                                Supplier getSelection) {
        return ColorMenus.createColorMenuItem(parent, whenChosen, getSelection, "Default");
    }

    /**
     * Entries are created in display order: default, separator, presets in PresetColor declaration
     * order, separator, Custom. The same consumer is handed to the listener of every entry.
     */
    public static void fillColorMenu(Menu menu,
                                     Consumer consumer,
                                     Supplier currentConfiguration,
                                     String defaultText) {


        MenuEntry defaultEntry = new MenuEntry(menu, SWT.PUSH);
        defaultEntry.setText(defaultText);
        defaultEntry.addSelectionListener(new ConsumerSelectionListener(consumer));

        new MenuItem(menu, SWT.SEPARATOR);

        for (PresetColor preset : PresetColor.values()) {

            // The Color comes from ColorCache, keyed by the preset's RGB, and is not created here;
            // it is bound into this entry's ColorAction.
            Color c = ColorCache.getColor(preset.getRGB());
            MenuEntry button = new MenuEntry(menu, SWT.PUSH);
            button.setText(preset.getDescription());
            button.addSelectionListener(new ColorAction(consumer, c));
            button.setImage(preset.getIcon());

        }

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem custom = new MenuItem(menu, SWT.PUSH);
        custom.setText("Custom");
        custom.setImage(colorPickerIcon());

        // The Custom entry's listener also gets the menu and the supplier of the current
        // configuration. Preset entries only get the consumer and their fixed color.
        custom.addSelectionListener(new CustomColorListener(menu,
                                                            currentConfiguration,
                                                            consumer));

    }

    private ColorMenus() {
    }

}
