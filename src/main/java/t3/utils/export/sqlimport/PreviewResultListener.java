package t3.utils.export.sqlimport;

import t3.utils.pipeline.masking.context.MaskingContext;

/**
 * Shows the result of the SQL import's preview run: the masked documents in the output preview,
 * the documents as converted as the sample its masking editor offers.
 */
class PreviewResultListener implements Runnable {

    final SqlImportTab owner;
    final MaskingContext context;

    PreviewResultListener(SqlImportTab owner, MaskingContext context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        // The tab can be closed before this runs; nothing is touched then.
        if (owner.isDisposed()) {
            return;
        }
        // On an error the masking sample is left as it was.
        if (context.getError() != null) {
            owner.outputPreview.setError(context.getError());
            return;
        }
        // The sample is set before the preview is filled.
        owner.importUnit.getTargetSettings().getMaskingUnit().setSample(context.getOriginals());
        owner.outputPreview.setDocuments(context.getDocuments());
    }
}
