package t3.utils.pipeline.masking.task;

import java.util.List;
import java.util.concurrent.Callable;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingResult;

/**
 * A preview run: reads the sample documents of an import's source, masks them and leaves both in
 * the masking's context, then calls back. Meant to run off the user interface's thread.
 */
public class MaskingTask implements Runnable {

    private final Callable<List<Document>> source;
    private final MaskingResult masking;
    /**
     * The display is taken when the task is created, not when it runs.
     */
    private final Display display = Display.getDefault();
    private volatile MaskingCallback callback;
    private volatile boolean running;
    private volatile boolean done;

    public MaskingTask(Callable<List<Document>> source, MaskingResult masking) {
        this.source = source;
        this.masking = masking;
    }

    public void setCallback(MaskingCallback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isDone() {
        return done;
    }

    /** The result is dropped: no callback is made. */
    public void cancel() {
        // Only a callback already set is cancelled. One set afterwards is still called.
        if (callback != null) {
            callback.cancel();
        }
    }

    @Override
    public void run() {
        running = true;
        try {
            // A failure in reading or in masking lands in setError, and the lists from an earlier
            // run stay.
            List<Document> documents = source.call();
            masking.getContext().setResult(documents, masking.mask(documents));
        } catch (Exception e) {
            masking.getContext().setError(e);
        } finally {
            // The flags change before the callback, so the callback sees done true and running
            // false.
            running = false;
            done = true;
        }
        // The callback is made after the result or the error is stored, whether the run failed or
        // not.
        if (callback != null) {
            callback.done(display);
        }
    }
}
