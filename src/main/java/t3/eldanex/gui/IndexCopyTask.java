/*
 * Finishes an index copy on the UI side. When the task failed, it shows an error box and a failure
 * status. Otherwise it reselects the source collection in the main controller's tree and shows a
 * success status. The status text is singular or plural by the number of indexes: one index gives
 * "Copy index failed" and three give "Copying indexes failed".
 */
package t3.eldanex.gui;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import t3.eldanex.gui.index.MessageKind;
import t3.eldanex.gui.index.ProgressReporter;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.concurrent.tasks.UiTask;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.Database;
import t3.utils.tree.NodeLocation;
import t3.utils.widgets.WidgetUtils;

class IndexCopyTask extends UiTask {

    final ProgressReporter progressReporter;
    /**
     * Indexes that were copied; only their count is used here, to pick the message, and an empty
     * or null list skips the status.
     */
    final List indexes;
    final NodeLocation copySource;
    final AppWindow host;

    IndexCopyTask(AppWindow host, ProgressReporter pr, 
            List indexes, NodeLocation  copySource) {
        this.host         = host;
        progressReporter  = pr;
        this.indexes      = indexes;
        this.copySource   = copySource;
    }

    @Override
    public void run() {
        // hasFailed and dialogTitle are inherited from UiTask. The error box shows on every
        // failure, but the status bar is updated only when there is a reporter and at least one
        // index.
        if (hasFailed()) {
            MessageBoxes.showError(AppWindow.getShell(), 
                    "Process failed.", dialogTitle);
            
            if (progressReporter != null && 
                    CollectionUtils.isNotEmpty(indexes)) {
                
                progressReporter.setTask(null);
                
                progressReporter.getStatusBar().showMessage(
                    (indexes.size() > 1)? 
                            "Copying indexes failed" : 
                            "Copy index failed",
                    MessageKind.FAILED);
            }             
        } else {
            MainController mc = host.controller.getMainController();            
            
            // Walks connection, database and collection by the names in copySource; a missing
            // level stops the walk and nothing is selected.
            ConnectionNode cNode = mc.findConnection(
                    copySource.getConnectionName());
            
            if (cNode != null) {
                Database dbNode = 
                        cNode.getChild(copySource.getDatabaseName());                    

                if (dbNode != null) {
                    CollectionNode collNode = 
                            dbNode.getCollection(
                                    copySource.getCollectionName());                            

                    if (collNode != null) {
                        mc.selectCollection(collNode);
                    }
                }

                // The success status needs the connection to have been found, the reporter to
                // still be attached and the index list to be non-empty; setTask(null) clears the
                // reporter's task before the message shows.
                if (WidgetUtils.isAttached(progressReporter) &&
                        CollectionUtils.isNotEmpty(indexes)) {

                    progressReporter.setTask(null);

                    progressReporter.getStatusBar().showMessage(
                        (indexes.size() > 1)? 
                                "Copied indexes successfully" : 
                                "Copied index successfully",
                        MessageKind.SUCCESS);
                }
            }			
        }
    }
}
