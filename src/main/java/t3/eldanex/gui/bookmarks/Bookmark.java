package t3.eldanex.gui.bookmarks;

import org.bson.Document;

import t3.eldanex.gui.savedquery.SavedQuery;
import t3.sharing.ResourceItem;

/** A shared saved query: the query as the program saves it. */
public class Bookmark extends ResourceItem {

    public Bookmark(Document d) {
        super(d);
    }

    /** The kind of query, as saved (a {@link t3.eldanex.gui.query.QueryType} name). */
    public String getHistoryItemType() {
        // Null when the saved content has no "type" key. Document.getString throws
        // ClassCastException when the value is not a string.
        return content.getString("type");
    }

    public String getText() {
        return content.getString("text");
    }

    public SavedQuery toSavedQuery() {
        return SavedQuery.fromMap(content);
    }
}
