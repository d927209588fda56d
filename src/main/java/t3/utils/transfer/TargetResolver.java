/*
 * Supplies a record reader for a transfer target and the output path for given script settings.
 */
package t3.utils.transfer;

import java.nio.file.Path;

import app.utils.export.ScriptSettings;
import app.utils.export.TargetDescriptor;
import t3.utils.transfer.model.io.RecordReader;

/**
 * Resolves readers and output paths for transfers
 */
public interface TargetResolver {

    RecordReader buildReader(TargetDescriptor target);

    Path resolveOutputPath(ScriptSettings settings);
    
}
