/*
 * Receives the import tool's parsed output events and routes each one to the matching node of the
 * owning ImportOperation. Per-collection events find their child operation by the db.collection
 * key built with ProcessOperation.joinName, while general messages and summaries go to the parent
 * operation. Progress shows as file and imported counts for plain text imports, or as a status
 * line otherwise. Completing a collection formats its counts, adds one to the operation's
 * processed count and finishes the child node.
 */
package t3.utils.transfer;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import t3.tools.ImportOutputListener;
import app.utils.FormatUtil;
import t3.utils.docsview.MessageType;
import t3.utils.tree.Operation;

/**
 * Centralizes handling of one import operation
 */
class ImportLineHandler implements ImportOutputListener {

    final ImportOperation importOperation;

    /**
     * Creates the line handler for text records
     *
     * @param importOperation the import operation to which the record refers
     */
    ImportLineHandler(ImportOperation importOperation) {
        this.importOperation = importOperation;
    }

    @Override
    public void onCollectionMessage(String db, String collection, String msg, MessageType type) {
        importOperation.withOperation(ProcessOperation.joinName(db, collection),
                (Consumer<Operation>) n -> n.addMessage(msg, type));
    }

    @Override
    public void onMessage(String msg, MessageType type) {
        importOperation.parentOperation.addMessage(msg, type);
    }

    @Override
    public void onProgress(String db, String collection, long file, long imported) {
        // plainText is false when the command has the GZIP option; then only the first count is
        // shown, formatted as a status.
        if (importOperation.plainText)
            importOperation.withOperation(ProcessOperation.joinName(db, collection),
                    (Consumer<Operation>) n -> n.setProgress(file, imported));
        else
            importOperation.withOperation(ProcessOperation.joinName(db, collection),
                    (Consumer<Operation>) n -> n.setStatus("Imported " + FormatUtil.formatNumber(Long.valueOf(file))));
    }

    @Override
    public void onError(String msg) {
        // Any error line fails the parent and every child operation under the title Error.
        importOperation.failWith("Error", msg);
    }

    @Override
    public void onCollectionDone(String db, String collection, String msg, String documents, String failures) {
        // Blank counts are taken as zero; any other non-numeric text throws NumberFormatException,
        // which ImportOperation.handleLine logs.
        Long num = Long.parseLong(StringUtils.isBlank(documents) ? "0" : documents);
        Long failureCount = Long.parseLong(StringUtils.isBlank(failures) ? "0" : failures);
        String fmtNum = String.format("%,d", num);
        String fmtFailures = String.format("%,d", failureCount);
        // Rewrites the raw counts in the message with grouping separators, e.g. 12345 documents
        // becomes 12,345 documents under an English locale; when both counts are equal the second
        // replace finds nothing left to change.
        msg = msg.replace(String.valueOf(num), fmtNum).replace(String.valueOf(failureCount), fmtFailures);

        // Counts this collection toward the operation's getWorkDone.
        importOperation.processedCount.incrementAndGet();
        final String actualMsg = msg;
        importOperation.withOperation(ProcessOperation.joinName(db, collection),
                (Consumer<Operation>) n -> {
                    n.addMessage(actualMsg, MessageType.NORMAL);
                    n.finish();
                    // The node's result comes from the tool process, which run has already created
                    // by the time output lines arrive.
                    n.setResult(importOperation.getProcess().getResult());
                });
    }

    @Override
    public void onSummary(String msg, MessageType type) {
        importOperation.report(msg, type);
    }

}
