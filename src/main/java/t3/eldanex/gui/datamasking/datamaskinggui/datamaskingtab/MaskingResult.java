package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import org.bson.Document;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners.MaskingListener;
import t3.utils.pipeline.masking.context.MaskingContext;

/** The masking of a preview, as {@link MaskingRules} put it together. */
public class MaskingResult {

    private final MaskingContext context;
    private final List<FieldMasking> maskings;
    private final MaskingListener listener;

    MaskingResult(MaskingContext context, List<FieldMasking> maskings, MaskingListener listener) {
        this.context = context;
        // Copied, so later changes to the caller's list do not reach it; a null element throws.
        this.maskings = List.copyOf(maskings);
        this.listener = listener;
    }

    /** Where the preview leaves its documents. */
    public MaskingContext getContext() {
        return context;
    }

    /** The documents masked (new documents; those given stay as they are). */
    public List<Document> mask(List<Document> documents) {
        // With no maskings the given list itself comes back.
        return MaskingItem.mask(documents, maskings, listener);
    }
}
