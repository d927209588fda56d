package t3.utils.gui.colorscheme;

import java.util.Map;

import utils.document.FieldType;

/**
 * An arbitrary feature, typically within a hierarchy (like a document hierarchy), that can be assigned a color option
 * for display or rendering purposes (e.g., in a styled table, or styled tree).
 */
public interface Colorable {

    /**
     * Provide access to the description for this colorable item.
     *
     * @return The name of this item.
     */
    String getDescription();

    /**
     * Gets the data structure representation for this object.
     *
     * @return The data structure, or map.
     */
    Map toMap();

    /**
     * Gets the object that is represented by the given data structure.
     *
     * @param map The data structure from which to construct the object.
     *
     * @return The object constructed from the data provided, or null if the type is not known.
     */
    static Colorable parseColorable( Map map ) {
        // A missing "type" key throws a NullPointerException. An unknown value in "value" makes
        // valueOf throw, and null is returned only for an unknown type.
        String type = (String)map.get( "type" );
        String value = (String)map.get( "value" );

        // These type strings must match what each Colorable's toMap writes, such as
        // "editorFieldType".
        if ( type.equals( "bsonFieldType" ) ) {
            return FieldType.valueOf( value );
        }

        if ( type.equals( "editorFieldType" ) ) {
            return EditorFieldType.valueOf( value );
        }

        return null;
    }
}
