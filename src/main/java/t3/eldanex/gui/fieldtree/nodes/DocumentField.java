package t3.eldanex.gui.fieldtree.nodes;

import java.util.Map;

/**
 * An unwound array: each of its elements gives a document of its own, with the element under this
 * node's name. Its children are the extracted fields, the element itself or fields inside it.
 */
public class DocumentField extends FieldNode {

    private final String unwindPath;

    public DocumentField(String name, String unwindPath) {
        // The source path is the array's path, so this node is never a group.
        super(name, unwindPath, false);
        this.unwindPath = unwindPath;
    }

    /** The source path of the array. */
    public String getUnwindPath() {
        return unwindPath;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // fromMap recognises an unwound node by this key.
        map.put("unwind", unwindPath);
        return map;
    }
}
