package t3.utils.export.collectionimport;

import t3.utils.pipeline.masking.context.MaskingContext;

/**
 * Shows the result of a source's preview run, while the source is still in the tab: the masked
 * documents in the output preview, the documents as read as the sample its masking editor offers.
 */
class MaskingRunListener implements Runnable {

    final JsonImportTab owner;
    final MaskingContext context;
    final ImportSourceEntry entry;
    final int index;

    MaskingRunListener(JsonImportTab owner, MaskingContext context, ImportSourceEntry entry, int index) {
        this.owner = owner;
        this.context = context;
        this.entry = entry;
        this.index = index;
    }

    @Override
    public void run() {
        // The run ends later; if the tab is gone or this row is no longer selected, the result is
        // dropped so it cannot overwrite another source's preview.
        if (owner.isDisposed() || !owner.sourceTable.getSelectedIndices().contains(index)) {
            return;
        }
        // On error only the error shows; the sample keeps its previous documents.
        if (context.getError() != null) {
            owner.outputPreview.setError(context.getError());
            return;
        }
        entry.getMaskingItem().setSample(context.getOriginals());
        owner.outputPreview.setDocuments(context.getDocuments());
    }
}
