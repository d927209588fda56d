package t3.utils.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import utils.document.ContainerNode;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;
import utils.document.FieldType;
import utils.document.GroupNode;
import utils.document.MapNode;

/**
 * Converts between the document tree and the driver's org.bson Document.
 */
public final class DocumentConverter {
    private DocumentConverter() {}

    /** Objects become Documents, arrays Lists, and every other node gives its value. */
    public static Document toDocument(ContainerNode node) {
        Document document = new Document();
        for (Object child : node.getChildren()) {
            // A child that is not a DocumentNode fails this cast with ClassCastException.
            DocumentNode field = (DocumentNode) child;
            // append puts by key, so when two children share a name, the later value replaces the
            // earlier one.
            document.append(field.getName(), toValue(field));
        }
        return document;
    }

    public static Object toValue(DocumentNode node) {
        if (node instanceof ContainerNode) return toDocument((ContainerNode) node);
        if (node instanceof MapNode) {
            List list = new ArrayList();
            // Element names are dropped here and only values are kept, in child order, which
            // matches the empty names that addValue gives list elements.
            for (Object child : node.getChildren()) list.add(toValue((DocumentNode) child));
            return list;
        }
        return node.getValue();
    }

    public static DocumentRoot fromDocument(Document document) {
        DocumentRoot root = new DocumentRoot();
        fill(root, document);
        return root;
    }

    private static void fill(GroupNode parent, Map<?, ?> map) {
        // Keys pass through String.valueOf, so a null key becomes the name "null".
        for (Map.Entry<?, ?> e : map.entrySet()) addValue(parent, String.valueOf(e.getKey()), e.getValue());
    }

    /** Adds a node for the value to the parent; the child is attached before it is filled so it shares the document. */
    public static DocumentNode addValue(GroupNode parent, String name, Object value) {
        if (value instanceof Map) {
            ContainerNode node = new ContainerNode(name);
            parent.addChild(node);
            fill(node, (Map<?, ?>) value);
            return node;
        }
        if (value instanceof Collection) {
            MapNode node = new MapNode(name);
            parent.addChild(node);
            // Each element is added with an empty name; maps and collections inside a list become
            // nested nodes in the same way.
            for (Object element : (Collection<?>) value) addValue(node, "", element);
            return node;
        }
        // Any value that is not a Map or a Collection, null included, is kept as it is in a leaf
        // node.
        DocumentNode node = new DocumentNode(name, FieldType.of(value), value);
        parent.addChild(node);
        return node;
    }
}
