package t3.utils.gui.colorscheme;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.ThemeSettings;

/**
 * A color to use for highlighting a specific field. These appear as predefined options to the user in various dialogs
 * in which color selection is required, or the option to choose a custom color is provided.
 */
public enum PresetColor implements ColorOption {

    NONE (
        "None"
        , new RGB( 36, 36, 36 )
        , new RGB( 223, 223, 223 )
        , ()-> IconLoader.load( IconName.ColorNone )
    ),
    RED (
            "Red"
            , new RGB( 211, 47, 39 )
            , new RGB( 235, 109, 109 )
            , ()-> IconLoader.load( IconName.ColorRed )
    ),
    BROWN (
            "Brown"
            , new RGB( 173, 90, 28 )
            , new RGB( 199, 127, 87 )
            , ()-> IconLoader.load(IconName.ColorBrown )
    ),
    GREEN (
            "Green"
            , new RGB( 1, 131, 14 )
            , new RGB( 85, 170, 64 )
            , ()-> IconLoader.load(IconName.ColorGreen )
    ),
    TURQUOISE (
            "Turquoise"
            , new RGB( 0, 127, 95 )
            , new RGB( 39, 199, 158 )
            , ()-> IconLoader.load(IconName.ColorTurquoise )
    ),
    BLUE (
            "Blue"
            , new RGB( 67, 97, 238 )
            , new RGB( 78, 150, 216 )
            , ()-> IconLoader.load(IconName.ColorBlue )
    ),
    VIOLET (
            "Violet"
            , new RGB( 94, 84, 142 )
            , new RGB( 163, 132, 229 )
            , ()-> IconLoader.load(IconName.ColorViolet )
    ),
    PURPLE (
            "Purple"
            , new RGB( 177, 49, 205 )
            , new RGB( 228, 108, 255 )
            , ()-> IconLoader.load(IconName.ColorPurple )
    ),
    PINK (
            "Pink"
            , new RGB( 204, 16, 177 )
            , new RGB( 242, 85, 179 )
            , ()-> IconLoader.load(IconName.ColorPink )
    ),
    GREY (
            "Grey"
            , new RGB( 153, 153, 153 )
            , new RGB( 170, 170, 170 )
            , ()-> IconLoader.load(IconName.ColorGrey )
    );

    /**
     * The name of this color option, to be presented in the user interface and referenced programmatically.
     */
    private String description;

    /**
     * The RGB value associated with this color option when the color scheme should be in light mode.
     */
    private RGB lightModeRGB;

    /**
     * The RGB value associated with this color option when the color scheme should be in dark mode.
     */
    private RGB darkModeRGB;

    /**
     * Supplies the icon on demand.
     */
    private Supplier iconSupplier;


    /**
     * Initialize a preset color option with separate colors for light and dark themes.
     *
     * @param description The name, as it appears to the user, for the option.
     * @param lightModeRGB The RGB equivalent of the color to use when application should be in light mode.
     * @param darkModeRGB The RGB equivalent of the color to use when application should be in dark mode.
     * @param iconSupplier A method that can be invoked on demand to retrieve an icon for the color.
     */
    PresetColor( String description, RGB lightModeRGB, RGB darkModeRGB, Supplier iconSupplier ) {
        this.description = description;
        this.lightModeRGB = lightModeRGB;
        this.darkModeRGB = darkModeRGB;
        this.iconSupplier = iconSupplier;
    }

    @Override
    public RGB getRGB() {

        // Read on every call, so changing the theme changes the color without rebuilding anything.
        if ( ThemeSettings.current.isDarkMode() )
            return darkModeRGB;

        return lightModeRGB;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Image getIcon() {
        return (Image) iconSupplier.get();
    }

    @Override
    public boolean isPreset() {
        return true;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        // Stores the constant name, for example "RED", not the description. Renaming a constant
        // therefore breaks data already saved.
        map.put( "preset", name() );
        return map;
    }

    /**
     * Determine whether one of the presets is exactly the same RGB as the one provided.
     *
     * @param rgb An {@link RGB} color to retrieve.
     *
     * @return The matching preset, or else null if none can be found.
     */
    public static PresetColor getMatchingPresetForColor( RGB rgb ) {
        // Compares only the RGB for the current theme. For example, (211, 47, 39) matches RED only
        // in light mode. Returns the first preset that matches.
        for ( PresetColor preset : PresetColor.values() ) {
            if ( preset.getRGB().equals( rgb ) ) {
                return preset;
            }
        }

        return null;
    }
}
