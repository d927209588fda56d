package t3.utils.transfer.model;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * What one export reads and how it writes it: the query on the source collection, the fields
 * (all of them when none are named), the CSV layout and the SQL table name.
 */
public class TransferSettings {

    public String filter = "{}";
    public String projection;
    public String sort;
    public int skip;
    /** 0 reads all documents. */
    public int limit;
    public List<String> fields = new ArrayList<>();
    public boolean noCursorTimeout;

    public char delimiter = ',';
    /** Null writes no quotes (special characters are escaped with a backslash instead). */
    public Character quote = '"';
    public String recordSeparator = "\r\n";
    public boolean leaveNullsEmpty = true;
    public boolean escapeControlChars = true;

    /** The table the SQL statements insert into. */
    public String sqlTable;

    /** The filter as a document; a blank one finds all documents. */
    public Document filterDocument() {
        return Document.parse(filter == null || filter.isBlank() ? "{}" : filter);
    }
}
