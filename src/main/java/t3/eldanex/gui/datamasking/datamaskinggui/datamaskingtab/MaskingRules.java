package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners.MaskingListener;
import t3.utils.pipeline.masking.context.MaskingContext;

/**
 * Puts together the masking of a preview: the maskings a masking unit holds, or those its open
 * editor shows, and where the preview leaves its documents.
 */
public class MaskingRules {

    private final MaskingContext context;
    private final List<FieldMasking> defaults;
    private final MaskingListener listener;
    private List<FieldMasking> maskings;

    private MaskingRules(MaskingContext context, List<FieldMasking> defaults, MaskingListener listener) {
        this.context = context;
        this.defaults = defaults;
        this.listener = listener;
    }

    public static MaskingRules create(MaskingContext context, List<FieldMasking> maskings, MaskingListener listener) {
        return new MaskingRules(context, maskings, listener);
    }

    /** Masks with the maskings of the editor. */
    public void apply(List<FieldMasking> edited) {
        // The editor's list is kept by reference, so changes made to it later show in the next
        // build.
        maskings = edited;
    }

    /** Masks with the unit's own maskings. */
    public void applyEmpty() {
        maskings = defaults;
    }

    public MaskingResult build() {
        // Until apply or applyEmpty runs, maskings is null and the unit's own maskings are used,
        // the same as after applyEmpty.
        return new MaskingResult(context, maskings == null ? defaults : maskings, listener);
    }
}
