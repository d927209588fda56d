/*
 * Runs the import tool and feeds each output line to ImportOutputParser, which calls an
 * ImportLineHandler bound to this operation. The archive and gzip options are read from the
 * command once, and total work is the number of child collections.
 */
package t3.utils.transfer;

import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.tools.ImportOutputListener;
import t3.tools.ImportOutputParser;
import t3.tools.ToolCommand;
import t3.tools.ToolOption;
import t3.utils.tree.Operation;

/**
 * Consumes the output of the import tool
 */
public class ImportOperation extends ProcessOperation {

    private final boolean archiveMode;
    final boolean plainText;

    public ImportOperation(
            ToolCommand builder,
            Operation parentOp,
            Map childOperations) {
        super(builder, parentOp, childOperations);
        archiveMode = builder.hasOption(ToolOption.ARCHIVE);
        plainText = !builder.hasOption(ToolOption.GZIP);
        completedCount.set(childOperations.size());
    }

    private final ImportOutputListener lineHandler = new ImportLineHandler(this);

    @Override
    protected void handleLine(String msg) {
        Logger.debug("Parsing new line: {0}", msg);
        try {
            ImportOutputParser.parse(msg, lineHandler);
        } catch (Exception ex) {
            // Parse failures, including non-numeric counts, are logged as warnings and the line is
            // skipped, so reading continues.
            Logger.warn(ex, "Parsing output {0}", msg);
        }
    }

}
