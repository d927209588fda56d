package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.BiConsumer;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners.MaskingListener;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;

/**
 * Collects the values of shuffled fields over many documents; on flush the values of each field
 * (nodes of one path) change places at random and are written back through the setter.
 */
class ShuffleHandler {

    /**
     * Must be set before flush, which calls it for every collected node.
     */
    private BiConsumer<DocumentNode, Object> setter;
    /** The nodes in the order handed in, each with the _id of its document. */
    private final List<Entry<DocumentNode, String>> entries = new ArrayList<>();
    /**
     * Keyed by identity, so nodes that compare equal still keep their own values.
     */
    private final Map<DocumentNode, Object> values = new IdentityHashMap<>();

    void setSetter(BiConsumer<DocumentNode, Object> setter) {
        this.setter = setter;
    }

    void handle(DocumentNode node, Object value) {
        DocumentRoot document = MaskingApplier.findDocument(node);
        DocumentNode id = document == null ? null : document.getChild("_id");
        // A node outside a document, or in one without _id, is named "null" in messages.
        entries.add(new SimpleEntry<>(node, id == null ? "null" : String.valueOf(id.getValue())));
        values.put(node, value);
    }

    /** Shuffles what was collected, writes it back and starts over; a lone value is reported. */
    void flush(MaskingListener listener) {
        // A group's values change places only among that group's own nodes.
        for (Map<DocumentNode, String> group : entries.stream().collect(new RowGroupCollector(this))) {
            List<DocumentNode> nodes = new ArrayList<>(group.keySet());
            // One value cannot change places. It is reported with its document's _id and written
            // back as it was.
            if (nodes.size() == 1) {
                listener.messageSink().report(MaskingMessage.of("Field '" + nodes.get(0).getName()
                        + "' has a single value to shuffle, which it keeps.", group.get(nodes.get(0))));
            }
            List<Object> shuffled = new ArrayList<>();
            nodes.forEach(node -> shuffled.add(values.get(node)));
            Collections.shuffle(shuffled, MaskingRule.RANDOM);
            for (int i = 0; i < nodes.size(); i++) {
                setter.accept(nodes.get(i), shuffled.get(i));
            }
        }
        // Empties the handler for the next batch; without this, values from earlier batches would
        // be shuffled and written again.
        clear();
    }

    void clear() {
        entries.clear();
        values.clear();
    }
}
