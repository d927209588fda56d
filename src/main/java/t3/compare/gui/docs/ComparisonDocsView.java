/*
 * Shows the conflicts of a restore as a paged list of fifty rows. Each row is a Document built
 * from a Conflict. The setters only store values. selectPage, also reached through refresh and the
 * Previous and Next buttons, builds the rows of one page and sets the status text and the button
 * states. The context menu looks up the Conflict of the first selected row by its _id. Depending
 * on canUpdate and canInsert, it offers to replace the document in the target collection through
 * the live connection, or to insert the restored document under a fresh ObjectId, and then redraws
 * the page.
 */
package t3.compare.gui.docs;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import t3.compare.model.CollectionSettings;
import t3.compare.model.ComparisonOptions;
import t3.history.RestoreAnalysis.Conflict;
import t3.history.operation.RestoreOperation;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewStyle;
import t3.utils.docsview.ViewOptions;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.settings.Settings;

/**
 * The documents of a comparison, a page at a time: for each document its '_id', the compared
 * fields on each side ("field (live)", "field (restored)") and the whole document on each side,
 * under the source's and the target's titles. Where allowed, the menu writes the target's document
 * over the source's, or beside it under a new '_id'.
 */
public class ComparisonDocsView extends DocsView {

    private static final int PAGE_SIZE = 50;

    private final boolean canUpdate;
    private final boolean canInsert;
    private final ToolItem previous;
    private final ToolItem next;
    private Connection liveConnection;
    private ManagedTabItem tabItem;
    private ComparisonOptions options;
    private List<String> fields = List.of();
    private String targetTitle = "Target";
    private String summary = "";
    /**
     * Each element is cast to Conflict when a page is built or the menu is filled, so the list
     * must hold only Conflict objects.
     */
    private List<?> documents = List.of();
    /**
     * This is the 0-based index of the page on show. Only selectPage sets it, and it clamps the
     * value first.
     */
    private int page;

    public ComparisonDocsView(Composite parent, DocsViewStyle options, Connection connection, boolean canUpdate, boolean canInsert,
            RestoreOperation operation) {
        super(parent, options, Settings.instance(), null, SWT.NONE);
        this.liveConnection = connection;
        this.canUpdate = canUpdate;
        this.canInsert = canInsert;
        this.options = operation.getComparisonOptions();
        // The buttons step one page from the current one. Because selectPage clamps the index, a
        // step past either end shows the first or last page again.
        previous = new ToolItem(toolBar, SWT.PUSH);
        previous.setText("< Previous");
        previous.addListener(SWT.Selection, e -> selectPage(page - 1));
        next = new ToolItem(toolBar, SWT.PUSH);
        next.setText("Next >");
        next.addListener(SWT.Selection, e -> selectPage(page + 1));
    }

    public void setTabItem(ManagedTabItem tabItem) {
        this.tabItem = tabItem;
    }

    public void setConnection(Connection connection) {
        this.liveConnection = connection;
    }

    /** The fields shown side by side. */
    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    /**
     * The namespace goes in parentheses: "Backup" and "db.coll" give "Backup (db.coll)". This text
     * is the key of the restored document's column.
     */
    public void setTargetTitle(String title, String namespace) {
        this.targetTitle = title + " (" + namespace + ")";
    }

    public void setComparisonOptions(ComparisonOptions options) {
        this.options = options;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /** The compared documents (conflicts of a restore). */
    public void setDocuments(List<?> documents) {
        this.documents = documents;
    }

    /**
     * The title is built from the current options on each call, so setComparisonOptions takes
     * effect at the next page build.
     */
    private String sourceTitle() {
        return "Live data (" + options.getSourceSettings().getNamespace() + ")";
    }

    /** Shows the page (0-based, kept within the pages there are). */
    public void selectPage(int index) {
        // This is a ceiling division with at least one page. 120 documents give (120 + 49) / 50 =
        // 3 pages, and no documents give 1 page.
        int pages = Math.max(1, (documents.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // The clamp keeps page within 0..pages-1. With 3 pages, index 5 becomes 2 and index -1
        // becomes 0.
        page = Math.max(0, Math.min(index, pages - 1));
        List<Document> rows = new ArrayList<>();
        // On 120 documents, page 2 covers indices 100 to 119. The end is capped at the list size,
        // so with no documents the sublist is empty.
        for (Object shown : documents.subList(page * PAGE_SIZE, Math.min(documents.size(), (page + 1) * PAGE_SIZE))) {
            Conflict conflict = (Conflict) shown;
            Document row = new Document("_id", conflict.getId());
            for (String field : fields) {
                // A field missing on one side adds no column for that side, so rows can have
                // different keys.
                if (conflict.getLive().containsKey(field)) {
                    row.append(field + " (live)", conflict.getLive().get(field));
                }
                if (conflict.getRestored().containsKey(field)) {
                    row.append(field + " (restored)", conflict.getRestored().get(field));
                }
            }
            // The two whole documents are appended after the field columns, keyed by the source
            // title and the target title.
            rows.add(row.append(sourceTitle(), conflict.getLive()).append(targetTitle, conflict.getRestored()));
        }
        model.setDocuments(rows);
        setStatus(summary + "  (page " + (page + 1) + " of " + pages + ")");
        previous.setEnabled(page > 0);
        // A button is enabled only when there is a page in that direction; with a single page,
        // both buttons are off.
        next.setEnabled(page < pages - 1);
    }

    /** Shows the page again. */
    @Override
    public void refresh() {
        selectPage(page);
    }

    @Override
    protected void populateMenu(Menu menu, ViewOptions viewOptions) {
        super.populateMenu(menu, viewOptions);
        // Only the first selected row counts. Its _id is compared with equals against each
        // Conflict's id, and when nothing matches, conflict is null and the items below are
        // disabled.
        List<Document> chosen = selectedDocumentList();
        Conflict conflict = chosen.isEmpty() ? null : (Conflict) documents.stream()
                .filter(c -> ((Conflict) c).getId().equals(chosen.get(0).get("_id"))).findFirst().orElse(null);
        // The separator is added only when at least one write item follows it.
        if (canUpdate || canInsert) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        if (canUpdate) {
            item(menu, "Overwrite Live Document", conflict, false);
        }
        if (canInsert) {
            item(menu, "Insert as New Document", conflict, true);
        }
    }

    private void item(Menu menu, String text, Conflict conflict, boolean asNew) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        // The listener uses the conflict found when the menu was built.
        item.setEnabled(conflict != null);
        item.addListener(SWT.Selection, e -> write(conflict, asNew));
    }

    /** Writes the target's document over the live one (or as a new document) and compares again. */
    private void write(Conflict conflict, boolean asNew) {
        String title = tabItem == null ? "Restore" : tabItem.getText();
        // The prompt names the document's _id. If the user declines, nothing is written.
        if (!MessageBoxes.confirm(getShell(), title, (asNew ? "Insert the restored document as a new document beside"
                : "Overwrite the live document with the restored one for") + " _id " + conflict.getId() + "?")) {
            return;
        }
        CollectionSettings target = options.getTargetSettings();
        // The write goes to the target settings' database and collection, reached through the live
        // connection.
        MongoCollection<Document> collection = liveConnection.getDatabase(target.getDatabaseName()).getCollection(target.getCollectionName());
        // The restored document is copied first, so giving it a new _id below leaves the
        // conflict's own map unchanged.
        Document restored = new Document(conflict.getRestored());
        try {
            if (asNew) {
                restored.put("_id", new ObjectId());
                collection.insertOne(restored);
            } else {
                // This replaces the document whose _id equals the conflict's. Without upsert,
                // replaceOne changes nothing when no such document exists.
                collection.replaceOne(Filters.eq("_id", conflict.getId()), restored);
            }
        } catch (RuntimeException e) {
            // A driver failure is shown in a message box, and the page is not redrawn.
            MessageBoxes.showError(getShell(), title, e);
            return;
        }
        // This rebuilds the current page from the same documents list; the collection is not read
        // again.
        refresh();
    }
}
