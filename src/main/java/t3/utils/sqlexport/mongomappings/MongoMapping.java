package t3.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.MappingItem;
import t3.utils.sqlexport.MappingRow;

/** The mapping of one document field to SQL, with the field it takes its values from. */
public abstract class MongoMapping implements MappingItem, MappingRow, MongoMappingInfo {
    private final MongoMappingSource source;
    /**
     * New mappings start out exported.
     */
    private boolean included = true;

    protected MongoMapping(MongoMappingSource source) {
        this.source = source;
    }

    public MongoMappingSource getSource() {
        return source;
    }

    /** A row that stands for no field (shown as "-"). */
    public boolean isPlaceholder() {
        // A null source marks the placeholder, and getInfo then returns null.
        return source == null;
    }

    @Override
    public MongoMappingInfo getInfo() {
        return isPlaceholder() ? null : this;
    }

    @Override
    public MongoMappingType getMappingType() {
        // COLUMN for MongoNameMapping and its subclasses, null for any other class.
        return MongoMappingType.forClass(getClass());
    }

    @Override
    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }
}
