/*
 * Imports JSON text from an input source into a collection as one import entry. run reads the
 * whole text through MaskingJob.read and validates it if asked. It then parses the documents and
 * hands them and their count to the inherited write, setting the operation's status before each
 * step. check catches only an unreadable file before the run starts, and a failed validation
 * reaches the caller as an exception from run.
 */
package t3.utils.export.sources;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;

import app.utils.export.ClipboardSource;
import app.utils.export.FileSource;
import app.utils.export.InputSource;
import t3.utils.export.model.ImportEntry;
import t3.utils.export.model.ImportTarget;
import t3.utils.pipeline.masking.source.MaskingJob;
import t3.utils.transfer.ByteCountable;
import t3.utils.transfer.JsonValidationTask;
import t3.utils.transfer.ValidationListener;
import t3.utils.tree.Operation;

/**
 * The import of a JSON source (a file or pasted text) into a collection, its text checked first
 * when asked for (pasted text is not).
 */
public class ExportSource extends ImportEntry {

    private final boolean validate;
    private final InputSource source;

    public ExportSource(boolean validate, ImportTarget target, InputSource source) {
        super(target);
        this.validate = validate;
        this.source = source;
    }

    public InputSource getSource() {
        return source;
    }

    @Override
    public String describe() {
        return source + " into " + target.getDatabase() + "." + target.getCollection();
    }

    @Override
    public String check() {
        // Only a FileSource has a path to test, so every other source passes, and a null result
        // means nothing is wrong.
        if (source instanceof FileSource file && !Files.isReadable(file.getPath())) {
            return "The file " + file + " cannot be read";
        }
        return null;
    }

    @Override
    public long run(Operation operation) throws Exception {
        operation.setStatus("Reading");
        String text = MaskingJob.read(source);
        // Pasted text is never validated, even when validate is true.
        if (validate && !(source instanceof ClipboardSource)) {
            operation.setStatus("Validating");
            validate(text, operation);
        }
        operation.setStatus("Importing");
        // All parsed documents are held in one list, and its size is given to write as the total.
        List<Document> documents = MaskingJob.parse(text, Integer.MAX_VALUE);
        return write(documents.iterator(), documents.size(), operation);
    }

    private static void validate(String text, Operation operation) throws Exception {
        // The listener stores a failure in this holder, and the check after task.run() sees only
        // the callbacks made before run returns.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        JsonValidationTask task = new JsonValidationTask(text);
        task.setListener(new ValidationListener() {
            @Override
            public void onSuccess(ByteCountable result) {
                operation.addMessage("The JSON is valid");
            }

            @Override
            public void onCancelled() {
                // A cancelled validation counts as a failure, so the import stops instead of
                // writing text that was not checked.
                failure.set(new IllegalStateException("Cancelled"));
            }

            @Override
            public void onError(Throwable err) {
                failure.set(err);
            }
        });
        task.run();
        if (failure.get() != null) {
            // The cause is kept and its message appended; a successful validation only adds a
            // message to the operation.
            throw new Exception("The JSON is not valid: " + failure.get().getMessage(), failure.get());
        }
    }
}
