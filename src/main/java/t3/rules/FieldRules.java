package t3.rules;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldMasking;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;

/**
 * Where field maskings meet documents.
 */
public final class FieldRules {

    private FieldRules() {
    }

    /** The rules a field can be masked with. */
    public static Set<MaskingRule> supportedRuleTypes() {
        // Returns a new, changeable set on each call, holding every MaskingRule constant.
        return EnumSet.allOf(MaskingRule.class);
    }

    /** The field of the document at the masking's dotted path, if the document has it. */
    public static Optional<DocumentNode> findField(DocumentRoot root, FieldMasking masking) {
        // When the document lacks the path, the result is an empty Optional rather than null.
        return Optional.ofNullable(root.resolve(masking.getPath()));
    }
}
