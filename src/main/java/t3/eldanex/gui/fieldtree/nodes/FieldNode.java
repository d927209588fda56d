package t3.eldanex.gui.fieldtree.nodes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.utils.parse.DateParser;
import utils.document.ContainerNode;
import utils.document.FieldType;

/**
 * A field of the documents the field tree writes. Its place in the tree gives its name and
 * parent in the written document; its value is read from the source document at the source path
 * (for an extracted field: inside the element of the unwound array, "" being the element itself).
 * A group made in the tree has no source path. The node's type is the type the value is changed
 * to, UNKNOWN for no change.
 */
public class FieldNode extends ContainerNode implements TreeNode {

    private final String sourcePath;
    private final boolean extracted;
    private boolean array;

    public FieldNode(String name, String sourcePath, boolean extracted) {
        super(null, name, FieldType.UNKNOWN);
        this.sourcePath = sourcePath;
        this.extracted = extracted;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public boolean isExtracted() {
        return extracted;
    }

    /** Whether the source holds arrays in this field, so that it can be unwound. */
    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    /** A group made in the tree: it has no value of its own, only its fields. */
    public boolean isGroup() {
        return sourcePath == null;
    }

    /** An extracted field shows its path inside the element, other fields their name. */
    @Override
    public String getLeafName() {
        // For an extracted field this is its path inside the element, "" for the element itself.
        return extracted ? sourcePath : getName();
    }

    /** Moves the node to another path in the tree's documents: it takes the path's last name. */
    public void setPath(String path) {
        // Only the last name is taken: "a.b.c" gives "c", and a path without a dot is used whole.
        setName(path.substring(path.lastIndexOf('.') + 1));
    }

    /** The value changed to the node's type; a value that cannot be changed becomes null. */
    public Object convert(Object value) {
        FieldType target = getType();
        // A null, an UNKNOWN target or a value already of the target type is returned unchanged.
        if (value == null || target == FieldType.UNKNOWN || FieldType.of(value) == target) {
            return value;
        }
        try {
            switch (target) {
                case STRING:
                    return value instanceof Document ? ((Document) value).toJson() : String.valueOf(value);
                case NUMBER:
                    return toDecimal(value).doubleValue();
                // intValueExact and longValueExact throw for a fraction or an out-of-range value,
                // which gives null. "3.0" gives 3, while "3.5" or "3000000000" as an int gives
                // null.
                case NUMBER_INT:
                    return toDecimal(value).intValueExact();
                case NUMBER_LONG:
                    return toDecimal(value).longValueExact();
                case NUMBER_DECIMAL:
                    return new Decimal128(toDecimal(value));
                case BOOLEAN:
                    // A number is true unless zero. A string is true only for "true" in any case
                    // after trimming, so "yes" gives false, not null.
                    return value instanceof Number ? ((Number) value).doubleValue() != 0
                            : Boolean.parseBoolean(String.valueOf(value).trim());
                case DATE:
                    // A number is taken as epoch milliseconds.
                    return value instanceof Number ? new Date(((Number) value).longValue())
                            : Date.from(DateParser.parseInstant(String.valueOf(value)));
                case OBJECT_ID:
                    return new ObjectId(String.valueOf(value).trim());
                case NULL:
                    return null;
                default:
                    return value;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static BigDecimal toDecimal(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        // A date counts as its epoch milliseconds, and a boolean as 1 or 0. Anything else is
        // parsed from its string, so NaN fails.
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        return new BigDecimal(String.valueOf(value).trim());
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", getName());
        map.put("source", sourcePath);
        map.put("extracted", extracted);
        map.put("array", array);
        map.put("type", getType().name());
        List<Map<String, Object>> children = new ArrayList<>();
        // Every child is expected to be a FieldNode.
        for (Object child : getChildren()) {
            children.add(((FieldNode) child).toMap());
        }
        map.put("children", children);
        return map;
    }

    public static FieldNode fromMap(Map map) {
        // The "unwind" key alone decides between an unwound node and a plain field. extracted is
        // set only for an actual TRUE.
        FieldNode node = map.get("unwind") != null ? new DocumentField((String) map.get("name"), (String) map.get("unwind"))
                : new FieldNode((String) map.get("name"), (String) map.get("source"), Boolean.TRUE.equals(map.get("extracted")));
        node.array = Boolean.TRUE.equals(map.get("array"));
        // The name must be a FieldType constant, since valueOf throws otherwise.
        node.setType(FieldType.valueOf((String) map.get("type")));
        // "children" must be present as a list.
        for (Object child : (List<?>) map.get("children")) {
            node.addField(fromMap((Map<?, ?>) child));
        }
        return node;
    }
}
