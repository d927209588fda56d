package t3.utils.gui.colorscheme;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/**
 * A color specified by the user.
 */
public class CustomColor implements ColorOption {

    /**
     * The actual color chosen by the user.
     */
    private RGB rgb;

    /**
     * Supplies the icon on demand.
     */
    private static final Supplier iconSupplier = ()->IconLoader.load( IconName.ColorPicker );

    @Override
    public RGB getRGB() {
        return rgb;
    }

    @Override
    public String getDescription() {
        return "Custom";
    }

    @Override
    public Image getIcon() {
        // The icon is loaded each time it is asked for rather than being stored in the instance.
        return (Image) iconSupplier.get();
    }

    @Override
    public boolean isPreset() {
        return false;
    }

    @Override
    public Map toMap() {
        // Produces {"rgb": {"red", "green", "blue"}}. A null rgb gives an empty inner map, and
        // fromMap cannot read that back.
        Map map = new HashMap();
        Map rgbMap = new HashMap();

        if ( null != rgb ) {
            rgbMap.put("red", rgb.red );
            rgbMap.put("green", rgb.green );
            rgbMap.put("blue", rgb.blue );
        }
        map.put( "rgb", rgbMap );
        return map;
    }

    public static CustomColor fromMap( Map map ) {
        Object obj = map.get( "rgb" );
        RGB rgb;
        // Accepts either an RGB object stored directly or a nested map of channel values.
        if ( obj instanceof RGB ) {
            rgb = (RGB)obj;
        } else {
            Map rgbMap = (Map)map.get( "rgb" );

            // Channel values must arrive as Double, as numbers decoded from JSON usually do. An
            // Integer would cause a ClassCastException. For example, 211.0 becomes 211.
            int red   = ((Double)rgbMap.get("red")).intValue();
            int green = ((Double)rgbMap.get("green")).intValue();
            int blue  = ((Double)rgbMap.get("blue")).intValue();
            rgb = new RGB( red, green, blue );
        }

        return new CustomColor( rgb );
    }

    /**
     * Create a custom color setting, via a specific {@link RGB} color.
     *
     * @param rgb The RGB value to associate with this custom color.
     */
    public CustomColor( RGB rgb ) {
        this.rgb = rgb;
    }
}
