/*
 * Runs a StringJsonValidator over given JSON text as a cancellable progress task and reports the
 * outcome to an optional ValidationListener. run creates the validator, shares the task's cancel
 * flag with it, validates, then calls onCancelled, onSuccess with the document count, or onError.
 * Progress comes from the validator's byte counters, so getTotalWork and getWorkDone need run to
 * have created the validator first.
 */
package t3.utils.transfer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.utils.docsview.ProgressTask;

public class JsonValidationTask implements ProgressTask {

    private boolean running = false;
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private ValidationListener listener;
    private JsonValidator validator;
    private ItemHelper result;
    private boolean failed = false;
    private String jsonText = null;

    public JsonValidationTask(String jsonText) {
        this.jsonText = jsonText;
    }

    public boolean isFailed() {
        return failed;
    }

    @Override
    public boolean isStarted() {
        return this.running;
    }

    @Override
    public boolean isDone() {
        // The finally block of run sets the cancel flag, so a finished run counts as done whether
        // it succeeded or not.
        return this.cancelled.get();
    }

    @Override
    public void cancel() {
        this.cancelled.set(true);
    }

    @Override
    public long getTotalWork() {
        return this.validator.totalBytes;
    }

    @Override
    public long getWorkDone() {
        return this.validator.processedBytes;
    }

    @Override
    public void run() {
        try
        {
            Logger.debug("Json validation started: " + this);
            result = new ItemHelper();
            validator = new StringJsonValidator(this.jsonText);
            // Resets the flag so the true value left by an earlier run's finally block does not
            // read as a cancel.
            cancelled.set(false);
            validator.setCancelFlag(cancelled);
            this.running = true;

            validator.validate();

            if (cancelled.get()) {
                if (listener != null) {
                    listener.onCancelled();
                }
                failed = true;
            } else {
                result.docCount = validator.getDocCount();
                if (listener != null) {
                    listener.onSuccess(result);
                }
                failed = false;
            }
        }
        catch (Exception ex)
        {
            if (listener != null) {
                // Prefers the validator's error, which carries the absolute position and a text
                // excerpt, over the raw exception.
                if (validator != null && validator.getError() != null) {
                    listener.onError(validator.getError());
                } else {
                    listener.onError(ex);
                }
            }
            failed = true;
        } finally {
            if (validator != null) {
                validator.close();
            }
            this.running = false;
            this.cancelled.set(true);
            Logger.debug("Json validation terminated with " + (!failed) + " : " + this);
        }
    }

    public void setListener(ValidationListener listener) {
        this.listener = listener;
    }

}
