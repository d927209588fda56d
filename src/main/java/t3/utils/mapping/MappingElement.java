package t3.utils.mapping;

import java.util.Map;

/** One unit of a migration from SQL: a mapping to one collection, run when selected. */
public class MappingElement {

    private final SchemaMapping mapping;
    /**
     * New elements are selected, and fromMap keeps that unless the saved value is false.
     */
    private boolean selected = true;

    public MappingElement(SchemaMapping mapping) {
        this.mapping = mapping;
    }

    public SchemaMapping getMapping() {
        return mapping;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Map<String, Object> toMap() {
        // The flag shares one map with the mapping's own "root" and "collection" entries.
        Map<String, Object> map = mapping.toMap();
        map.put("selected", selected);
        return map;
    }

    public static MappingElement fromMap(Map<?, ?> map) {
        MappingElement element = new MappingElement(SchemaMapping.fromMap(map));
        // Only an explicit false deselects; a missing or non-boolean value counts as selected.
        element.selected = !Boolean.FALSE.equals(map.get("selected"));
        return element;
    }

    @Override
    public String toString() {
        return mapping.getRoot().getDefinition().getName() + " \u2192 " + mapping.getTargetCollection();
    }
}
