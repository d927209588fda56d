/*
 * Turns each line of the dump tool's output into one call on a ScopeSelectorDialog handler. It
 * tries the error, progress, writing and done patterns in that order, and the first match wins. No
 * state is kept, and START is shared with ImportOutputParser.
 */
package t3.tools;

import static t3.utils.transfer.LogPatterns.DATETIME_PREFIX;
import static t3.utils.transfer.LogPatterns.FAILED_MESSAGE;
import static t3.utils.transfer.LogPatterns.NAMESPACE;
import static t3.utils.transfer.LogPatterns.NUM_DOCS;
import static t3.utils.transfer.LogPatterns.PROGRESS_BAR;
import static t3.utils.transfer.LogPatterns.namedGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.utils.transfer.LogPatterns;

/**
 * Reads the log lines of the dump tool, e.g. {@code 2024-05-01T10:00:00.000+0000	writing shop.orders
 * to dump/shop/orders.bson}, {@code [####....]  shop.orders  50/200  (25.0%)} and
 * {@code done dumping shop.orders (200 documents)}.
 */
public class ToolOutputParser {

    /**
     * Every pattern starts here: leading blanks, then the date-time prefix of LogPatterns and any
     * blanks after it.
     */
    static final String START = "^\\s*" + DATETIME_PREFIX + "\\s*";
    /**
     * Progress here counts documents as whole numbers, so 50/200 gives done 50 and total 200. The
     * percentage is required but not kept.
     */
    static final Pattern PROGRESS = Pattern.compile(START + PROGRESS_BAR + "\\s+" + NAMESPACE + "\\s+"
            + namedGroup(LogPatterns.NUMBER, "done") + "/" + namedGroup(LogPatterns.NUMBER, "total") + "\\s+\\(.*%\\)\\s*$");
    static final Pattern WRITING = Pattern.compile(START + "(?<message>writing\\s+" + NAMESPACE + "\\s+to\\s+.*?)\\s*$");
    static final Pattern DONE = Pattern.compile(START + "(?<message>done dumping\\s+" + NAMESPACE + "\\s+\\(" + NUM_DOCS + "\\))\\s*$");

    public static void parse(String line, ScopeSelectorDialog handler) {
        Matcher m;
        if ((m = FAILED_MESSAGE.matcher(line)).matches()) {
            handler.onError(m.group("error"));
        } else if ((m = PROGRESS.matcher(line)).matches()) {
            handler.onProgress(m.group("db"), m.group("collection"), Long.parseLong(m.group("done")), Long.parseLong(m.group("total")));
        } else if ((m = WRITING.matcher(line)).matches()) {
            handler.onCollectionMessage(m.group("db"), m.group("collection"), m.group("message"));
        } else if ((m = DONE.matcher(line)).matches()) {
            // The document count is parsed into a long here, whereas the restore parser passes its
            // counts on as text.
            handler.onCollectionDone(m.group("db"), m.group("collection"), m.group("message"), Long.parseLong(m.group("numOfDocs")));
        } else if (!line.isBlank()) {
            handler.onMessage(withoutTime(line));
        }
    }

    /** The line without the tool's time stamp (the text after the first tab, if any). */
    static String withoutTime(String line) {
        // A line without a run of four spaces is kept whole. Otherwise the text from that run on
        // is kept, and strip drops the run's blanks.
        int tab = line.indexOf("    ");
        return (tab < 0 ? line : line.substring(tab)).strip();
    }
}
