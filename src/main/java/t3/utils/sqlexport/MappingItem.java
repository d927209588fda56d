package t3.utils.sqlexport;

import t3.utils.sqlexport.mongomappings.MongoMappingInfo;

/** A field of the exported documents, ticked when it is exported. */
public interface MappingItem {
    /**
     * Null for a placeholder row, which stands for no field.
     */
    MongoMappingInfo getInfo();

    /**
     * Whether the field is exported; mappings start out included.
     */
    boolean isIncluded();
}
