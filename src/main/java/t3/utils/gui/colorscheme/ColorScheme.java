package t3.utils.gui.colorscheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import utils.document.FieldType;

/**
 * A mapping of colorable items to color options. The color assignments of a scheme can be switched on or off as a
 * whole.
 */
public class ColorScheme {

    /**
     * Indicates whether the color mapping is currently enabled. When scheme assignment is turned off, colors for this
     * scheme do not apply at all.
     */
    private boolean colorsEnabled;

    /**
     * The mapping of each colorable entity, such as a {@link FieldType} to a {@link ColorOption}
     */
    private final Map colorMap;

    /**
     * Initialize this color scheme, with color associations as provided by the given mapping.
     *
     * @param colorsEnabled Indicates whether the color assignments are active.
     * @param map The setting of assignment of each {@link Colorable} to a {@link ColorOption}.
     */
    public ColorScheme( boolean colorsEnabled, Map map ) {
        this.colorsEnabled = colorsEnabled;
        this.colorMap = map;
    }

    /**
     * A default scheme for the selectable {@link FieldType} items, with colors for the common types and the "None"
     * color for all others.
     *
     * @return The default scheme for document fields.
     */
    public static ColorScheme createFieldTypeScheme() {
        // A LinkedHashMap keeps the selectable types in their given order. Re-putting the popular
        // types below changes their values but not their positions.
        LinkedHashMap map = new LinkedHashMap();

        FieldType[] fieldTypes = FieldType.getSelectableTypes();
        for ( FieldType fieldType : fieldTypes ) {
            map.put( fieldType, PresetColor.NONE );
        }

        // Provide a new default color scheme, where all types are initialized
        // to the color "None," and with the exception of the popular types.
        //
        map.put( FieldType.ARRAY,        PresetColor.BROWN );
        map.put( FieldType.BOOLEAN,      PresetColor.PINK );
        map.put( FieldType.NUMBER_DECIMAL, PresetColor.PURPLE );
        map.put( FieldType.NUMBER,       PresetColor.RED );
        map.put( FieldType.NUMBER_INT,   PresetColor.BLUE );
        map.put( FieldType.NUMBER_LONG,  PresetColor.VIOLET );
        map.put( FieldType.OBJECT,       PresetColor.TURQUOISE );
        map.put( FieldType.STRING,       PresetColor.GREEN );

        return new ColorScheme( true, map );
    }

    /**
     * A default editor scheme, with a few standard settings.
     *
     * @return An editor scheme, with assignments for the standard colorable items found in the coloring of field
     * assignments, keywords, punctuation, and so forth.
     */
    public static ColorScheme createEditorTypeScheme() {
        LinkedHashMap map = new LinkedHashMap();

        map.put(EditorFieldType.IDENTIFIER   , PresetColor.NONE       );
        map.put(EditorFieldType.NUMBER       , PresetColor.BLUE       );
        map.put(EditorFieldType.STRING       , PresetColor.GREEN      );
        map.put(EditorFieldType.KEYWORD      , PresetColor.PINK       );
        map.put(EditorFieldType.PUNCTUATION  , PresetColor.NONE       );
        map.put(EditorFieldType.COMMENT      , PresetColor.GREY       );

        return new ColorScheme( true, map );
    }

    /**
     * Get access to the color option assigned to the given colorable item.
     *
     * @param colorable The object for which a color assignment is retrieved.
     *
     * @return The color assigned to this item, or the "None" option (i.e., no color) if none have been assigned. Note
     * that this method will always provide access to a specific color assignment, regardless of which color is active
     * according to whether the color assignments are enabled or disabled.
     */
    public ColorOption getOption( Colorable colorable ) {
        // Returns the stored assignment even when colorsEnabled is false. Use getEffectiveOption
        // for the color that actually applies.
        return (ColorOption)colorMap.getOrDefault( colorable, PresetColor.NONE );
    }

    /**
     * Get access to the practical color option assigned to the given colorable item. The color assignment will only
     * be returned if assignments are currently active. Otherwise, the color for the item is "None" (i.e., no color).
     *
     * @param colorable The object for which a color assignment is retrieved.
     *
     * @return The color assigned to this item, or the "None" option (i.e., no color) if none have been assigned.
     */
    public ColorOption getEffectiveOption( Colorable colorable ) {
        if ( colorsEnabled )
            return (ColorOption)colorMap.getOrDefault( colorable, PresetColor.NONE );

        // When colors are disabled, every item appears as "None", even though the stored
        // assignments stay unchanged.
        return PresetColor.NONE;
    }

    /**
     * Get the status of the enablement of colors in this scheme.
     *
     * @return Set to true if color assignments are active; otherwise, inactive.
     */
    public boolean isColorsEnabled() {
        return colorsEnabled;
    }

    /**
     * Activate or deactivate the use of colors from this scheme.
     *
     * @param colorsEnabled Set to true if color assignments are now to be active.
     */
    public void setColorsEnabled( boolean colorsEnabled ) {
        this.colorsEnabled = colorsEnabled;
    }

    /**
     * Generates a representation of this object in memory. This form can be used to recreate the object later.
     *
     * @return This data structure that represents the object.
     */
    public Map toMap() {
        Map map = new HashMap();

        map.put( "colorsEnabled", colorsEnabled );

        List entries = new ArrayList();
        Map definition;
        // Each entry is written as a pair of "colorable" and "colorOption" maps, and fromMap reads
        // that same shape.
        for ( Object obj : colorMap.entrySet() ) {
            Map.Entry entry = (Map.Entry)obj;

            definition = new HashMap();

            definition.put( "colorable", ((Colorable)entry.getKey()).toMap() );
            definition.put( "colorOption", ((ColorOption)entry.getValue()).toMap() );
            entries.add( definition );
        }

        map.put( "colorDefinitions", entries );

        return map;
    }

    /**
     * Get the color scheme as represented by the data provided.
     *
     * @param map The data representation of the color scheme to create.
     *
     * @return The color scheme, as constructed from the given data.
     */
    public static ColorScheme fromMap( Map map ) {

        Map colorMap = new LinkedHashMap();

        // A missing "colorDefinitions" key throws a NullPointerException in the loop below.
        List definitions = (List) map.get( "colorDefinitions" );

        for ( Object definitionObj : definitions ) {
            Map definition = (Map)definitionObj;

            // If parseColorable returns null for an unknown type, that entry is stored under a
            // null key, and a later one replaces it.
            colorMap.put(
                Colorable.parseColorable( (Map) definition.get( "colorable" ) )
                , ColorOption.fromMap( (Map) definition.get( "colorOption" ) )
            );
        }

        // Unboxing throws a NullPointerException if "colorsEnabled" is missing.
        boolean colorsEnabled = (Boolean)map.get( "colorsEnabled" );

        return new ColorScheme( colorsEnabled, colorMap );
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        ColorScheme that = ( ColorScheme ) o;
        // The map's iteration order does not matter here, because Map.equals compares the entries
        // only.
        return colorsEnabled == that.colorsEnabled && colorMap.equals( that.colorMap );
    }

    @Override
    public int hashCode() {
        return Objects.hash( colorsEnabled, colorMap );
    }
}
