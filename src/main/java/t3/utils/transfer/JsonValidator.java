/*
 * Counts the JSON documents in text that readChunk supplies piece by piece, parsing one document
 * at a time with Content.parse. A failed parse makes it append the next chunk and retry; failing
 * again at the same position, or running out of input after a failure, ends validation with that
 * error. Consumed text is cut from the buffer and its length added to processedBytes. A parse
 * error leaves a message with the absolute position and nearby text for getError and is rethrown,
 * while other exceptions are only logged.
 */
package t3.utils.transfer;

import com.google.common.base.Strings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.utils.bson.Content;
import utils.document.DocumentRoot;
import t3.utils.json.JsonParseException2;

public abstract class JsonValidator {

    private final Content parser = new Content();
    public long processedBytes = 0;
    public long totalBytes = 0;

    public int getDocCount() {
        return this.docCount;
    }

    protected abstract String readChunk();
    private int docCount = 0;
    private Exception error = null;

    public boolean isCancelled() {
        return this.cancelFlag.get();
    }

    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    /**
     * setCancelFlag replaces this so a task and its validator share one flag; validate clears it
     * on entry.
     */
    private AtomicBoolean cancelFlag = new AtomicBoolean(false);

    public Exception getError() {
        return error;
    }

    public abstract boolean close();

    public void validate() throws JsonParseException2 {
        cancelFlag.set(false);
        int currPos = 0;
        int end = -1;
        String data = "";
        int lastErrorPos = -1;
        long totalPos = 0;
        processedBytes = 0;
        try {
            data = this.readChunk();
            JsonParseException2 lastError = null;
            while (true) {
                DocumentRoot child = null;
                while (currPos < data.length()) {
                    if (Thread.currentThread().isInterrupted() || cancelFlag.get()) {
                        cancelFlag.set(true);
                        break;
                    }
                    child = new DocumentRoot();
                    try {
                        // The code treats getFirst as the offset just past the parsed document in
                        // data.
                        end = this.parser.parse(data, currPos, true).getFirst();
                        lastError = null;
                        lastErrorPos = -1;
                    } catch (JsonParseException2 ex) {
                        // The same position after a larger buffer means more input did not help.
                        if (ex.getPosition() == lastErrorPos) {
                            throw ex;
                        }
                        lastError = ex;
                        end = -1;
                        Logger.debug("let's try parsing one more time with a larger buffer");
                        lastErrorPos = ex.getPosition();
                    }
                    if (end == -1) {
                        child = null;
                        String chunk = this.readChunk();
                        if (Strings.isNullOrEmpty(chunk)) {
                            break;
                        }
                        data += chunk;
                    } else {
                        // E.g. end 40 in a 100-character buffer keeps the last 60 characters and
                        // adds 40 to totalPos; a document filling the buffer makes it read a fresh
                        // chunk.
                        if (end >= data.length()) {
                            totalPos += data.length();
                            data = this.readChunk();
                        } else {
                            totalPos += end;
                            data = data.substring(end);
                        }
                        currPos = 0;
                        processedBytes = totalPos;
                        break;
                    }
                }
                // Nothing was parsed this round: rethrow the pending error, or stop at end of
                // input.
                if (child == null) {
                    if (lastError != null) {
                        throw lastError;
                    }
                    break;
                }
                docCount++;
            }
        } catch (JsonParseException2 ex) {
            // Adds totalPos to the offset within the current buffer and shows up to ten characters
            // on each side.
            String message = "JSON parse error at position " + (totalPos + ex.getPosition()) + ":\n" + ex.getMessage() + ":\n\n"
                    + data.substring(Math.max(0, ex.getPosition() - 10), Math.min(data.length(), ex.getPosition() + 10)) + "\n\n"
                    + "Only complete JSON documents can be parsed.\nDid you maybe copy individual fields rather than only documents?";
            Logger.debug("JsonValidator: validate finished");
            error = new Exception(message, ex);
            throw ex;
        } catch (Exception ex) {
            Logger.error(ex, "Couldn't import documents:\n" + ex.getMessage());
            Logger.debug("JsonValidator: validate finished");
        }
    }

}
