/*
 * Turns each line of the restore tool's output into one call on an ImportOutputListener. The
 * patterns are tried in a fixed order and the first that matches wins. They share the line start
 * of ToolOutputParser and the namespace, number and size pieces of LogPatterns. No state is kept
 * between calls, so lines can be fed one at a time as the tool prints them.
 */
package t3.tools;

import static t3.tools.ToolOutputParser.START;
import static t3.utils.transfer.LogPatterns.FAILED_MESSAGE;
import static t3.utils.transfer.LogPatterns.HELP_MESSAGE;
import static t3.utils.transfer.LogPatterns.NAMESPACE;
import static t3.utils.transfer.LogPatterns.NUMBER;
import static t3.utils.transfer.LogPatterns.NUMBER_DECIMAL;
import static t3.utils.transfer.LogPatterns.NUM_DOCS;
import static t3.utils.transfer.LogPatterns.NUM_FAILURES;
import static t3.utils.transfer.LogPatterns.PROGRESS_BAR;
import static t3.utils.transfer.LogPatterns.SIZE_UNIT;
import static t3.utils.transfer.LogPatterns.namedGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.utils.docsview.MessageType;
import t3.utils.transfer.LogPatterns;

/**
 * Reads the log lines of the restore tool, e.g. {@code restoring shop.orders from dump/shop/orders.bson},
 * {@code [####....]  shop.orders  1.2KB/3.4KB  (35.3%)}, {@code finished restoring shop.orders
 * (200 documents, 0 failures)} and {@code 200 document(s) restored successfully. 0 document(s)
 * failed to restore.}
 */
public class ImportOutputParser {

    /**
     * Unlike the dump tool's progress, which counts documents, this matches sizes. Each side is a
     * decimal number and its unit, captured apart so they can be combined later. The percentage in
     * parentheses must be present but is not kept.
     */
    static final Pattern PROGRESS = Pattern.compile(START + PROGRESS_BAR + "\\s+" + NAMESPACE + "\\s+"
            + namedGroup(NUMBER_DECIMAL, "done") + namedGroup(SIZE_UNIT, "doneUnit") + "/"
            + namedGroup(NUMBER_DECIMAL, "total") + namedGroup(SIZE_UNIT, "totalUnit") + "\\s+\\(.*%\\)\\s*$");
    /**
     * The lazy text after from stops before trailing blanks, so the message runs from restoring to
     * the end of the source path, without the line's start.
     */
    static final Pattern RESTORING = Pattern.compile(START + "(?<message>restoring\\s+" + NAMESPACE + "\\s+from\\s+.*?)\\s*$");
    static final Pattern FINISHED = Pattern.compile(START + "(?<message>finished restoring\\s+" + NAMESPACE
            + "\\s+\\(" + NUM_DOCS + ",\\s*" + NUM_FAILURES + "\\))\\s*$");
    /**
     * Only the failed count is named; the restored count stays inside the message text.
     */
    static final Pattern SUMMARY = Pattern.compile(START + "(?<message>" + NUMBER + "\\s+document\\(s\\) restored successfully\\.\\s+"
            + namedGroup(NUMBER, "failed") + "\\s+document\\(s\\) failed to restore\\.)\\s*$");

    public static void parse(String line, ImportOutputListener listener) {
        Matcher m;
        // Error lines are tested first and help lines next, so such a line is never read as
        // progress or as a plain message.
        if ((m = FAILED_MESSAGE.matcher(line)).matches()) {
            listener.onError(m.group("error"));
        } else if ((m = HELP_MESSAGE.matcher(line)).matches()) {
            listener.onMessage(m.group("message"), MessageType.ERROR);
        } else if ((m = PROGRESS.matcher(line)).matches()) {
            // Sizes reach the listener as numbers made by LogPatterns.parseSize from each number
            // and its unit, e.g. 1.2 with KB and 3.4 with KB for the progress line in the class
            // comment.
            listener.onProgress(m.group("db"), m.group("collection"), LogPatterns.parseSize(m.group("done"), m.group("doneUnit")),
                    LogPatterns.parseSize(m.group("total"), m.group("totalUnit")));
        } else if ((m = RESTORING.matcher(line)).matches()) {
            listener.onCollectionMessage(m.group("db"), m.group("collection"), m.group("message"), MessageType.NORMAL);
        } else if ((m = FINISHED.matcher(line)).matches()) {
            // The document and failure counts are passed on as the matched text, not parsed into
            // numbers.
            listener.onCollectionDone(m.group("db"), m.group("collection"), m.group("message"), m.group("numOfDocs"), m.group("numOfFailures"));
        } else if ((m = SUMMARY.matcher(line)).matches()) {
            // The summary is normal only when the failed count reads exactly 0; with 3 document(s)
            // failed to restore it becomes a warning.
            listener.onSummary(m.group("message"), "0".equals(m.group("failed")) ? MessageType.NORMAL : MessageType.WARNING);
        } else if (!line.isBlank()) {
            // Blank lines are dropped; any other unmatched line goes on as a normal message with
            // its time stamp cut off.
            listener.onMessage(ToolOutputParser.withoutTime(line), MessageType.NORMAL);
        }
    }
}
