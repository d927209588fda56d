package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.bson.types.Decimal128;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners.MaskingListener;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners.MessageSink;
import t3.rules.FieldRules;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;
import utils.document.FieldType;
import t3.utils.sqlexport.types.SqlColumnType;
import t3.utils.sqlexport.types.SqlDataType;

/**
 * Static helpers that apply a field masking to a parsed document and report fields left unchanged.
 * Shuffling is handled separately, through a handler registered per listener.
 */
public class MaskingApplier
{
    static final Set<SqlColumnType> primaryTypes;
    static final Set<SqlColumnType> groupedTypes;

    static final Set<?> supportedRules;
    static final Set<SqlColumnType> secondaryTypes;
    /**
     * One shuffle handler per listener, keyed by the listener instance. The map is a plain HashMap
     * with no synchronization.
     */
    private static final Map<MaskingListener, ShuffleHandler> shufflers = new HashMap<>();

    private MaskingApplier()
    {
    }

    /**
     * Fixed column type sets built once at class load. The supported rules are copied from
     * FieldRules at that moment.
     */
    static
    {
        primaryTypes = new HashSet<>(Collections.singletonList(SqlColumnType.PRIMARY));
        groupedTypes = new HashSet<>(Arrays.asList(SqlColumnType.GROUPED_A, SqlColumnType.GROUPED_B, 
            SqlColumnType.GROUPED_C, SqlColumnType.GROUPED_D));
        supportedRules = new HashSet<>(FieldRules.supportedRuleTypes());
        secondaryTypes = new HashSet<>(Collections.singletonList(SqlColumnType.SECONDARY));
    }

    /**
     * Returns the supported maskings for the provided SQL data type.<br/> 
     * 
     * @param sqlType A SQL data type.
     * 
     * @return A list of {@link MaskingRule} instances.
     */
    public static List<MaskingRule> rulesFor(SqlDataType sqlType)
    {
        // Checks every MaskingRule constant, so a rule is offered for a type only if its supported
        // types contain that type. The returned list cannot be modified.
        return EnumSet.allOf(MaskingRule.class).stream()
            .filter(rule -> rule.getSupportedTypes().contains(sqlType)).collect(Collectors.toUnmodifiableList());
    }

    /**
     * Returns the rule with the provided description.
     * 
     * @param str A rule description.
     * 
     * @return The corresponding rule, if any.
     */
    public static Optional<MaskingRule> fromString(String str)
    {
        // Matches the description exactly and case-sensitively. If two rules shared a description,
        // the first in enum order would win.
        return EnumSet.allOf(MaskingRule.class).stream()
            .filter(r -> r.getDescription().equals(str)).findFirst();
    }

    /**
     * Reports the field as unmodified if the original and masked values are equal.<br/>
     * 
     * @param root The parsed document.
     * @param node The node to check.
     * @param origValue The value before masking.
     * @param maskedValue The value after masking.
     * @param reportUnchanged Whether to report an unchanged value.
     * @param sink The sink to report to.
     */
    static void applyIfUnchanged(DocumentRoot root, DocumentNode node, Object origValue, Object maskedValue, boolean reportUnchanged, MessageSink sink)
    {
        // Two null values count as unchanged. This is only reported when the config asks for it.
        if (origValue == null && maskedValue == null && reportUnchanged)
        {
            reportUnmodified(root, node, sink);
            return;
        }

        // Nothing can be compared once the original is null and the masked value is not, so it is
        // not reported.
        if (origValue == null)
        {
            return;
        }

        // Uses equals, so a masked value equal to the original but of a different numeric class is
        // seen as changed.
        if (origValue.equals(maskedValue) && reportUnchanged)
        {
            reportUnmodified(root, node, sink);
        }
    }

    /**
     * Reports that the value of the provided field has not been modified.<br/> 
     * 
     * @param root The parsed document.
     * @param node The node in question.
     * @param sink Sink for error messages.
     */
    private static void reportUnmodified(DocumentRoot root, DocumentNode node, MessageSink sink)
    {
        // A report needs the document's _id as its key. Without one, the unchanged field is
        // silently skipped.
        Optional<DocumentNode> idFieldOpt = findIdField(root);
        if (idFieldOpt.isEmpty())
        {
            return;
        }

        Object idValue = idFieldOpt.get().getValue();
        // A null _id value is reported as the text "null".
        sink.report(MaskingMessage.of("Original value of field '" + node.getName() +
            "' has not been modified.", idValue == null ? "null" : idValue.toString()));
    }

    private static Optional<DocumentNode> findIdField(DocumentRoot root)
    {
        // Looks up the top-level child only. A nested _id is not found.
        return Optional.ofNullable(root.getChild("_id"));
    }

    /**
     * Applies the masking of the provided field to the provided document.<br/> 
     * 
     * @param root A parsed document.
     * @param item The field masking to apply.
     * @param listener The listener whose sink receives reports.
     */
    public static void applyMasking(DocumentRoot root, FieldMasking item, MaskingListener listener)
    {
        applyMaskingToField(root, item, listener);
    }

    private static void applyMaskingToField(DocumentRoot root, FieldMasking item, MaskingListener listener)
    {
        // A document without the configured field is left untouched and produces no report.
        Optional<DocumentNode> fieldOpt = FieldRules.findField(root, item);
        if (fieldOpt.isEmpty())
        {
            return;
        }

        DocumentNode node = fieldOpt.get();
        Object oldValue = node.getValue();
        // The rule config is chosen by the node's actual type. A field whose type has no config
        // gets a warning message instead of masking.
        Optional<RuleConfig> configOpt = item.configFor(node.getType());
        if (configOpt.isEmpty())
        {
            Optional<DocumentNode> idFieldOpt = findIdField(root);
            if (idFieldOpt.isEmpty())
            {
                // Without an _id there is no key to report against, so this case only goes to the
                // log.
                Logger.warn("Document does not have an _id field");
                return;
            }

            Object idValue = idFieldOpt.get().getValue();
            listener.messageSink().report(MaskingMessage.of(
            "Field '" + node.getName() + "' is of type '" + node.getType().getDescription() + 
            "'. No masking rule set for this type.", idValue == null ? "null" : idValue.toString()));
            return;
        }

        RuleConfig config = configOpt.get();
        // The config decides the rule. Shuffling is deferred to the handler, while other rules
        // change the node in place immediately.
        MaskingRule rule = config.apply();
        if (rule == MaskingRule.SHUFFLING)
        {
            // registerShuffler must have been called for this listener first. Otherwise get
            // returns null and handle throws.
            ShuffleHandler shuffler = shufflers.get(listener); 
            shuffler.handle(node, node.getValue());
        }
        else
        {
            rule.apply(root, node, config);
            // Takes the value after masking from the node. oldValue was captured before rule.apply
            // changed it.
            applyIfUnchanged(root, node, oldValue, node.getValue(), config.reportsUnmodified(), listener.messageSink());
        }
    }

    public static void registerShuffler(MaskingListener listener)
    {
        ShuffleHandler handler = new ShuffleHandler();
        // The handler writes shuffled values back through DocumentNode.setValue.
        handler.setSetter((BiConsumer<DocumentNode, Object>) DocumentNode::setValue);
        shufflers.put(listener, handler);
    }

    public static void unregisterShuffler(MaskingListener listener)
    {
        // Throws NullPointerException if the listener was never registered or was already
        // unregistered.
        shufflers.remove(listener).clear();
    }

    public static void flushShuffler(MaskingListener listener)
    {
        // Also requires a registered listener. It passes the listener to the handler.
        shufflers.get(listener).flush(listener);
    }

    /**
     * Walks up through the parents until some node has an owning document. Returns null if none of
     * them does.
     */
    static DocumentRoot findDocument(DocumentNode node)
    {
        DocumentNode parent = node;
        while (parent != null)
        {
            DocumentRoot root = parent.getDocument();
            if (root != null)
            {
                return root;
            }
            
            parent = parent.getParent();
        }
        
        return null;
    }

    /**
     * Converts the number to the field's storage type. intValue and longValue truncate and may
     * overflow, so 3.9 becomes 3. Any other type leaves the node unchanged.
     */
    private static void setNumericValue(DocumentNode node, Number value, FieldType type)
    {
        if (type == FieldType.NUMBER_INT)
        {
            node.setValue(value.intValue());
        }
        else if (type == FieldType.NUMBER_LONG)
        {
            node.setValue(value.longValue());
        }
        else if (type == FieldType.NUMBER)
        {
            node.setValue(value.doubleValue());
        }
        else if (type == FieldType.NUMBER_DECIMAL)
        {
            // Goes through toString, so a double such as 0.1 keeps its shortest decimal form
            // rather than its binary expansion.
            node.setValue(Decimal128.parse(value.toString()));
        }
    }
}
