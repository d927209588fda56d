/*
 * Runs a tool and passes each output line to ToolOutputParser with a ToolOutputHandler bound to
 * this operation; total work is the number of children.
 */
package t3.utils.transfer;

import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.tools.ScopeSelectorDialog;
import t3.tools.ToolCommand;
import t3.tools.ToolOutputParser;
import t3.utils.tree.Operation;

/**
 * Definitions for parsing an output of the tool
 */
public class ToolOutputOperation extends ProcessOperation {

    public ToolOutputOperation(ToolCommand builder, Map children, Operation parentOp) {
        super(builder, parentOp, children);
        completedCount.set(childOperations.size());
    }    
    
    private final ScopeSelectorDialog recordHandler = new ToolOutputHandler(this);    
    
    @Override
    protected void handleLine(String msg) {        
        try {
            ToolOutputParser.parse(msg, recordHandler);
        } catch (Exception ex) {
            // A line that fails to parse is logged and skipped, so later lines are still read.
            Logger.warn(ex, "Parsing output {0}", msg);
        }
    }
        
}
