package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.List;

/** The document field (a dotted path) a mapping takes its values from, or the mapping it is linked to. */
public class MongoMappingSource {
    private String name;
    private MongoMapping link;
    private final List<MongoMapping> children = new ArrayList<>();

    public MongoMappingSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // A new name drops the link, so the field no longer follows another mapping.
        this.link = null;
    }

    public MongoMapping getLink() {
        return link;
    }

    /** Takes the values of another mapping's field. */
    public void linkTo(MongoMapping mapping) {
        this.link = mapping;
        // Copies the linked field's name when linking; a later rename of that field is not
        // followed. A placeholder (null source) throws NullPointerException here.
        this.name = mapping.getSource().getName();
    }

    public List<MongoMapping> getChildren() {
        return children;
    }

    public boolean isEditable() {
        return true;
    }

    public static String displayName(MongoMapping mapping) {
        // Placeholders have no source and show as a dash.
        return mapping.getSource() == null ? "-" : mapping.getSource().getName();
    }
}
