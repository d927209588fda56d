package t3.utils.export.collectionimport;

import t3.utils.pipeline.masking.context.MaskingContext;

/**
 * Shows the result of the collection import's preview run: the masked documents in the output
 * preview, the documents as read as the sample its masking editor offers.
 */
class PreviewRowsCallback implements Runnable {

    final CollectionImportTab owner;
    final MaskingContext context;

    PreviewRowsCallback(CollectionImportTab owner, MaskingContext context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        // The run finishes later; a tab closed meanwhile must not be touched.
        if (owner.isDisposed()) {
            return;
        }
        // On error the masking unit keeps its earlier sample, and only the error is shown.
        if (context.getError() != null) {
            owner.previewTable.setError(context.getError());
            return;
        }
        owner.maskingUnit.setSample(context.getOriginals());
        owner.previewTable.setDocuments(context.getDocuments());
    }
}
