package t3.utils.datasets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.utils.mapping.QueryMode;

/**
 * A dataset at its place in a mapping: its definition and alias, the columns it joins its parent
 * on, the field it is stored under in the parent's document (an embedded document, or an array of
 * them), the fields its columns become, and the datasets joined to it.
 */
public class DatasetInfo extends TabItem {

    private final DatasetDefinition definition;
    private String alias;
    private DatasetInfo parent;
    private String fieldName;
    private boolean array;
    private final List<JoiningColumns> joins = new ArrayList<>();
    private final List<QueryMode> fields = new ArrayList<>();
    private final List<DatasetInfo> children = new ArrayList<>();

    public DatasetInfo(DatasetDefinition definition, String alias) {
        this.definition = definition;
        this.alias = alias;
    }

    @Override
    public DatasetDefinition getDefinition() {
        return definition;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public DatasetInfo getParent() {
        return parent;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** Whether the joined rows become an array of documents (else the first row one embedded document). */
    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    /**
     * This and the next two getters return the live lists, not copies, so changes apply to the
     * dataset.
     */
    public List<JoiningColumns> getJoins() {
        return joins;
    }

    public List<QueryMode> getFields() {
        return fields;
    }

    public List<DatasetInfo> getChildren() {
        return children;
    }

    /** Joins the dataset to this one; it is stored under the field name. */
    public DatasetInfo addChild(DatasetInfo child, String fieldName, boolean array, List<JoiningColumns> joins) {
        // Overwrites where the child sits, and replaces its join columns with the elements of the
        // given list.
        child.parent = this;
        child.fieldName = fieldName;
        child.array = array;
        child.joins.clear();
        child.joins.addAll(joins);
        children.add(child);
        return child;
    }

    public void removeChild(DatasetInfo child) {
        children.remove(child);
        // Clears the parent even when the child was not listed here.
        child.parent = null;
    }

    /**
     * Saved as plain maps and lists. Joins become [left, right] pairs, fields [column, name]
     * pairs, and children nest the same way. The parent is implied by the nesting.
     */
    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("definition", definition.toMap());
        map.put("alias", alias);
        map.put("fieldName", fieldName);
        map.put("array", array);
        List<List<String>> j = new ArrayList<>();
        joins.forEach(c -> j.add(List.of(c.getLeftColumn(), c.getRightColumn())));
        map.put("joins", j);
        List<List<String>> f = new ArrayList<>();
        fields.forEach(q -> f.add(List.of(q.getColumn(), q.getName())));
        map.put("fields", f);
        List<Map<String, Object>> c = new ArrayList<>();
        children.forEach(d -> c.add(d.toMap()));
        map.put("children", c);
        return map;
    }

    /**
     * Appends to this dataset's fields and children, so it suits only a fresh dataset. The
     * "fields" and "children" lists must be present, and a missing "array" reads as false.
     */
    void fill(Map<?, ?> map) {
        for (Object o : (List<?>) map.get("fields")) {
            List<?> f = (List<?>) o;
            fields.add(new QueryMode((String) f.get(0), (String) f.get(1)));
        }
        for (Object o : (List<?>) map.get("children")) {
            Map<?, ?> c = (Map<?, ?>) o;
            // The child's definition and alias come from its own map; fill restores only what lies
            // below.
            DatasetInfo child = new DatasetInfo(DatasetDefinition.fromMap((Map<?, ?>) c.get("definition")), (String) c.get("alias"));
            List<JoiningColumns> joins = new ArrayList<>();
            for (Object p : (List<?>) c.get("joins")) {
                joins.add(new JoiningColumns((String) ((List<?>) p).get(0), (String) ((List<?>) p).get(1)));
            }
            addChild(child, (String) c.get("fieldName"), Boolean.TRUE.equals(c.get("array")), joins);
            // Filled after addChild, so the tree is rebuilt top down in the saved order.
            child.fill(c);
        }
    }
}
