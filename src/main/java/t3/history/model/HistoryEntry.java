package t3.history.model;

import java.io.IOException;
import java.util.Date;

import org.bson.Document;

/** One recorded action of a collection's history: when, which edit, and how many documents. */
public class HistoryEntry {

    private final Date time;
    private final String title;
    private final OperationType operationType;
    private final long documentCount;
    private final ActionData actionData;

    public HistoryEntry(Date time, String title, OperationType operationType, long documentCount, ActionData actionData) {
        this.time = time;
        this.title = title;
        this.operationType = operationType;
        this.documentCount = documentCount;
        this.actionData = actionData;
    }

    /** The action of the file, from its header line. */
    public static HistoryEntry read(ActionData data) throws IOException {
        Document header = data.readHeader();
        // The header must hold time, title, operation and count. An operation name that is missing
        // or unknown makes valueOf throw. The count may be parsed as an Integer or a Long, so it
        // is widened through Number.
        return new HistoryEntry(header.getDate("time"), header.getString("title"),
                OperationType.valueOf(header.getString("operation")), ((Number) header.get("count")).longValue(), data);
    }

    public Date getTime() {
        return time;
    }

    /** The edit that changed the documents, e.g. "Rename Field". */
    public String getTitle() {
        return title;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public long getDocumentCount() {
        return documentCount;
    }

    public ActionData getActionData() {
        return actionData;
    }
}
