package t3.utils.sqlexport.mongomappings;

/** What kind of mapping a field has. */
public interface MongoMappingInfo {
    /**
     * May be null: forClass knows only name mappings.
     */
    MongoMappingType getMappingType();
}
