package t3.eldanex.gui.fieldtree.nodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import utils.document.ContainerNode;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;

/**
 * The fields of one source collection as the field tree shapes them: built from sample documents
 * and then renamed, grouped, moved, deleted, retyped and unwound in the tree. It turns a source
 * document into the documents that are written ({@link #transform(Document)}).
 */
public class TransformationNode extends DocumentRoot implements TreeNode {

    /** Marks a path that a document lacks (a present field may hold null). */
    private static final Object MISSING = new Object();

    private final String connectionKey;
    private final String databaseName;
    private final String collectionName;
    /** The documents the fields were read from, for the fields inside array elements. */
    private final List<Document> samples = new ArrayList<>();

    public TransformationNode(String connectionKey, String databaseName, String collectionName) {
        super(collectionName, "");
        this.connectionKey = connectionKey;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /** The fields found in the documents, in the order they first appear. */
    public static TransformationNode fromSamples(String connectionKey, String databaseName, String collectionName,
            List<Document> samples) {
        TransformationNode root = new TransformationNode(connectionKey, databaseName, collectionName);
        // Kept for elementPaths. A tree restored by fromMap starts without them.
        root.samples.addAll(samples);
        for (Document sample : samples) {
            addFields(root, sample, "");
        }
        return root;
    }

    private static void addFields(ContainerNode parent, Map<?, ?> values, String prefix) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String name = String.valueOf(entry.getKey());
            // Fields of the same name from different samples merge into one node, so the first
            // sample fixes the order.
            FieldNode node = (FieldNode) parent.findField(name);
            if (node == null) {
                // The source path is the prefix plus the name, for example "address.city".
                node = new FieldNode(name, prefix + name, false);
                parent.addField(node);
            }
            // Array elements are not walked here (see elementPaths), and only documents are
            // descended. A name holding an array in one sample and a document in another gets
            // both.
            if (entry.getValue() instanceof List) {
                node.setArray(true);
            } else if (entry.getValue() instanceof Map) {
                addFields(node, (Map<?, ?>) entry.getValue(), prefix + name + ".");
            }
        }
    }

    public String getConnectionKey() {
        return connectionKey;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** A source is its own document. */
    @Override
    public TransformationNode getDocument() {
        return this;
    }

    @Override
    public String getLeafName() {
        return databaseName + "." + collectionName;
    }

    public StyledString toStyledString() {
        StyledString text = new StyledString(collectionName);
        text.append("  " + databaseName, StyledString.QUALIFIER_STYLER);
        return text;
    }

    /** Every field below the root, at any depth. */
    public List<FieldNode> getAllFields() {
        List<FieldNode> fields = new ArrayList<>();
        for (Object d : getDescendants()) {
            if (d instanceof FieldNode) {
                fields.add((FieldNode) d);
            }
        }
        return fields;
    }

    /**
     * The fields as nodes named by their dotted path; with containers, those holding other
     * fields are listed too, else only the innermost ones.
     */
    public List<DocumentNode> getFields(boolean containers) {
        List<DocumentNode> fields = new ArrayList<>();
        for (FieldNode field : getAllFields()) {
            if (containers || !field.hasChildren()) {
                fields.add(new DocumentNode(field.getPath(), field.getType()));
            }
        }
        return fields;
    }

    /** The unwound array of the tree, null when none is. */
    public DocumentField findUnwind() {
        // Only the first unwound node found is used by transform.
        for (FieldNode field : getAllFields()) {
            if (field instanceof DocumentField) {
                return (DocumentField) field;
            }
        }
        return null;
    }

    /**
     * The paths found inside the elements of the array at the source path: "" for elements that
     * are no documents, else the paths of the elements' fields.
     */
    public Set<String> elementPaths(String arrayPath) {
        Set<String> paths = new LinkedHashSet<>();
        for (Document sample : samples) {
            Object value = valueAt(sample, arrayPath);
            if (value instanceof List) {
                for (Object element : (List<?>) value) {
                    if (element instanceof Map) {
                        leafPaths((Map<?, ?>) element, "", paths);
                    } else {
                        paths.add("");
                    }
                }
            }
        }
        // Offers the element itself when no sample had elements to look into.
        if (paths.isEmpty()) {
            paths.add("");
        }
        return paths;
    }

    private static void leafPaths(Map<?, ?> values, String prefix, Set<String> paths) {
        values.forEach((key, value) -> {
            // An empty nested document counts as a path of its own. {a:{b:1,c:{}}} gives "a.b" and
            // "a.c".
            if (value instanceof Map && !((Map<?, ?>) value).isEmpty()) {
                leafPaths((Map<?, ?>) value, prefix + key + ".", paths);
            } else {
                paths.add(prefix + key);
            }
        });
    }

    /**
     * The documents written for a source document: one, or with an unwound array one per element
     * (without the source's _id, which they would share; none for an empty array).
     */
    public List<Document> transform(Document source) {
        DocumentField unwind = findUnwind();
        List<Document> documents = new ArrayList<>();
        if (unwind == null) {
            documents.add(build(this, source, null));
            return documents;
        }
        Object array = valueAt(source, unwind.getUnwindPath());
        // An array gives one document per element. A missing or null value gives no documents. Any
        // other value counts as a one-element array, so tags:"x" gives one document.
        List<?> elements = array instanceof List ? (List<?>) array
                : array == MISSING || array == null ? List.of() : List.of(array);
        for (Object element : elements) {
            Document document = build(this, source, element);
            // The documents of one source document would otherwise all carry its _id.
            document.remove("_id");
            documents.add(document);
        }
        return documents;
    }

    private static Document build(ContainerNode node, Document source, Object element) {
        Document document = new Document();
        for (Object child : node.getChildren()) {
            FieldNode field = (FieldNode) child;
            if (field instanceof DocumentField) {
                document.put(field.getName(), extract((DocumentField) field, element));
            } else if (field.isGroup()) {
                // A group is always written, as an empty document when none of its fields are
                // found.
                document.put(field.getName(), build(field, source, element));
            } else {
                Object value = valueAt(source, field.getSourcePath());
                // A field the source lacks is left out, while a present null is written.
                if (value == MISSING) {
                    continue;
                }
                // A field with children whose value is a document is rebuilt from its children,
                // which read their own source paths. Any other value is converted as a whole.
                document.put(field.getName(), field.hasChildren() && value instanceof Map ? build(field, source, element)
                        : field.convert(value));
            }
        }
        return document;
    }

    /** The element, or a document of the extracted fields inside it. */
    private static Object extract(DocumentField field, Object element) {
        Document document = new Document();
        for (Object child : field.getChildren()) {
            FieldNode extracted = (FieldNode) child;
            // An extracted field with the empty path stands for the element itself. It returns at
            // once, converted to the unwound node's type, and drops the fields gathered before it.
            if (extracted.getSourcePath().isEmpty()) {
                return field.convert(element);
            }
            // Fields are read inside the element only when it is a document; for any other element
            // they are skipped.
            Object value = element instanceof Map ? valueAt((Map<?, ?>) element, extracted.getSourcePath()) : MISSING;
            if (value != MISSING) {
                // The value is stored as read, rebuilt into nested documents by its dotted path.
                put(document, extracted.getSourcePath(), value);
            }
        }
        // An unwound node without extracted fields writes the whole element.
        return field.getChildren().isEmpty() ? field.convert(element) : document;
    }

    private static void put(Document document, String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            document.put(path, value);
            return;
        }
        Object inner = document.get(path.substring(0, dot));
        // A non-document already under the first name is replaced. Putting "a.b" where a is 5
        // gives {a:{b:v}}.
        if (!(inner instanceof Document)) {
            inner = new Document();
            document.put(path.substring(0, dot), inner);
        }
        put((Document) inner, path.substring(dot + 1), value);
    }

    /** The value at the dotted path, {@link #MISSING} when the document lacks it. */
    static Object valueAt(Map<?, ?> document, String path) {
        Object current = document;
        // Followed name by name. Only a present key returns its value, and that value may be null.
        // A non-document on the way or an absent key gives MISSING. For example, "a.b" gives 1 on
        // {a:{b:1}} and MISSING on {a:5}. The empty path looks up the key "".
        for (String name : path.split("\\.")) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(name)) {
                return MISSING;
            }
            current = ((Map<?, ?>) current).get(name);
        }
        return current;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("connection", connectionKey);
        map.put("database", databaseName);
        map.put("collection", collectionName);
        List<Map<String, Object>> fields = new ArrayList<>();
        for (Object child : getChildren()) {
            fields.add(((FieldNode) child).toMap());
        }
        map.put("fields", fields);
        return map;
    }

    public static TransformationNode fromMap(Map map) {
        TransformationNode root = new TransformationNode((String) map.get("connection"), (String) map.get("database"),
                (String) map.get("collection"));
        // "fields" must be a list; each entry is read by FieldNode.fromMap.
        for (Object field : (List<?>) map.get("fields")) {
            root.addField(FieldNode.fromMap((Map<?, ?>) field));
        }
        return root;
    }

    /** Keeps sample documents for later unwinding (after the tree was restored without them). */
    public void setSamples(List<Document> documents) {
        // Replaces the samples, so none from an earlier read remain.
        samples.clear();
        samples.addAll(documents);
    }
}
