package t3.utils.gui.colorscheme;

import java.util.HashMap;
import java.util.Map;

/**
 * A type of editor token that can be colored, such as "identifier," "keyword," "punctuation," or other elements
 * found in a user interface to which items may need assigned colors.
 */
public enum EditorFieldType implements Colorable {

    NUMBER("Number"),
    STRING("String"),
    PUNCTUATION("Punctuation"),
    KEYWORD("Keyword"),
    COMMENT("Comment"),
    IDENTIFIER("Identifier");

    private final String description;

    EditorFieldType( String description ) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Map toMap() {

        Map map = new HashMap();
        map.put("type", "editorFieldType");
        // The name() is saved, so renaming a constant breaks data already saved. The order of the
        // constants does not affect saving.
        map.put("value", name());

        return map;
    }

}
