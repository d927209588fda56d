package t3.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * A view as listCollections reports it: its name, the collection it reads and its pipeline.
 */
public class ViewInfo {

    public String name;
    public String viewOn;
    public List<Document> pipeline = new ArrayList<>();

    /** The view described by one listCollections entry of type "view". */
    public static ViewInfo fromListEntry(Document entry) {
        ViewInfo info = new ViewInfo();
        info.name = entry.getString("name");
        // An entry without options gives a null viewOn and an empty pipeline.
        Document options = entry.get("options", new Document());
        info.viewOn = options.getString("viewOn");
        List<Document> stages = options.getList("pipeline", Document.class);
        if (stages != null) {
            // Copied, so changing the pipeline leaves the entry as it was. Without stages it stays
            // empty, never null.
            info.pipeline = new ArrayList<>(stages);
        }
        return info;
    }
}
