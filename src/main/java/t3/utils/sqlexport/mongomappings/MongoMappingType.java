/*
 * Names the single way a mapped field is stored, a column of its own, along with the text and icon
 * shown for it. forClass ties mapping classes to a kind, and MongoMapping.getMappingType calls it
 * with its runtime class.
 */
package t3.utils.sqlexport.mongomappings;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/** The kinds of mapping of a document field to SQL. */
public enum MongoMappingType {
    COLUMN("Column", "The value is stored in a column of its own; nested fields are flattened, arrays stored as JSON.");

    private final String displayText;
    private final String description;

    MongoMappingType(String displayText, String description) {
        this.displayText = displayText;
        this.description = description;
    }

    public static MongoMappingType forClass(Class<?> type) {
        // MongoNameMapping and its subclasses give COLUMN; any other class gives null.
        return MongoNameMapping.class.isAssignableFrom(type) ? COLUMN : null;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getDescription() {
        return description;
    }

    public Image getIconImage() {
        return IconLoader.load(IconName.Link);
    }
}
