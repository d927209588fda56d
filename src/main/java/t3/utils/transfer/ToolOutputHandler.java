/*
 * Passes the dump tool's callbacks to a ToolOutputOperation. Messages, progress and completion of
 * a collection go to the child operation found under the joined database and collection name. An
 * error fails the whole operation, and a general message goes to its report.
 */
package t3.utils.transfer;

import java.util.function.Consumer;

import t3.tools.ScopeSelectorDialog;
import t3.utils.docsview.MessageType;
import t3.utils.tree.Operation;

/** Shows the dump tool's report in the operation of each collection it writes. */
class ToolOutputHandler implements ScopeSelectorDialog {

    final ToolOutputOperation operation;

    ToolOutputHandler(ToolOutputOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCollectionMessage(String db, String collection, String msg) {
        operation.withOperation(ProcessOperation.joinName(db, collection), (Consumer<Operation>) n -> n.addMessage(msg));
    }

    @Override
    public void onProgress(String db, String collection, long done, long total) {
        operation.withOperation(ProcessOperation.joinName(db, collection), (Consumer<Operation>) n -> n.setProgress(done, total));
    }

    @Override
    public void onCollectionDone(String db, String collection, String msg, long documents) {
        // The count rises before the child is looked up, so every completion callback adds one,
        // whatever withOperation finds.
        operation.processedCount.incrementAndGet();
        operation.withOperation(ProcessOperation.joinName(db, collection), (Consumer<Operation>) n -> {
            n.addMessage(msg);
            // finish does nothing on a child that has already failed or been cancelled.
            n.finish();
        });
    }

    @Override
    public void onError(String msg) {
        operation.failWith("Error", msg);
    }

    @Override
    public void onMessage(String msg) {
        operation.report(msg, MessageType.NORMAL);
    }
}
