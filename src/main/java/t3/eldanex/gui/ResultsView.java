/*
 * Builds a collection tab's results area: query bar and hint panel on top, then a sash with result
 * tabs (documents, shell code, explain, SQL) on one side and the query builder and AI helper on
 * the other, plus a reflow button that floats over the sash border. runQuery reads the query from
 * the bar and hint panel, validates it, clears the shown documents and runs the find on a daemon
 * thread. That thread posts batches of up to BATCH_SIZE documents and a final status back to the
 * UI thread through asyncExec. The generation counter, raised by runQuery and checked by showBatch
 * and showStatus, drops posts from a query that a newer one replaced. Saved queries are JSON
 * documents with the keys query, projection, sort, skip and limit, read by load and written by
 * toSavedText.
 */
package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import app.utils.AppFeature;
import t3.eldanex.gui.collections.CollectionValidation;
import t3.eldanex.gui.collections.ValidationDialog;
import t3.eldanex.gui.aihelper.ui.AiHelpComposite;
import t3.eldanex.gui.aihelper.ui.AiHelperContext;
import t3.eldanex.gui.index.ProgressReporter;
import t3.eldanex.gui.query.QueryType;
import t3.eldanex.gui.tabs.Screen;
import t3.eldanex.gui.savedquery.SavedQuery;
import t3.eldanex.mongodb.querybuilder.QueryBuilder;
import t3.utils.explain.ExplainView;
import t3.utils.explain.Explainer;
import t3.utils.query.SqlQueryView;
import t3.utils.app.styles.StyleProvider;
import t3.utils.connman.Connection;
import t3.utils.data.source.DocumentSource;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.Model;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.Refreshable;
import t3.utils.gui.TabKind;
import t3.utils.settings.Settings;
import t3.utils.settings.SettingsNode;
import t3.utils.tasks.Scheduler;
import t3.utils.tree.NodeLocation;
import t3.utils.widgets.SashForm;

/**
 * The results part of a collection tab: the query bar, the index hint, the documents the query
 * returns (shown while they come in, in a documents view whose commands edit them), the query as
 * shell code, and the query builder beside them.
 */
public abstract class ResultsView extends TopLevelTabView implements Refreshable, Saveable {

    /** Documents handed from the query's thread to the view at a time. */
    static final int BATCH_SIZE = 50;

    final QueryPanel queryPanel;
    final IndexHintComposite hintPanel;
    final SashForm sashForm;
    /**
     * Settings section from which the sash weights are read when the view is built.
     */
    final SettingsNode layoutSettings = Settings.instance().getSection("ResultsView");
    final DocsView docsView;
    final ResultDocumentsView documentViewer;
    final QueryBuilder queryBuilder;
    /** The AI helper, in a tab beside the query builder's. */
    final AiHelpComposite aiHelper;
    private final CTabFolder resultTabs;
    private final StyledText queryCode;
    private final Button reflowButton;
    private final ProgressReporter progressReporter;
    /** Counts the queries started, so that late batches of an older one are dropped. */
    private int generation;

    protected ResultsView(Composite parent, Connection connection, String databaseName, String collectionName) {
        super(parent, SWT.NONE, connection, databaseName, collectionName);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 2;
        layout.marginHeight = 2;
        setLayout(layout);

        queryPanel = new QueryPanel(this, this);
        queryPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Saved queries chosen from the bar come back through load, which fills the bar and runs
        // them.
        queryPanel.queryLoading.loader = this::load;

        // The hint panel gets the index names on demand and calls updateQueryCode both through
        // this callback and as a change listener.
        hintPanel = IndexHintComposite.create(this, SWT.NONE, this::indexNames, this::updateQueryCode);
        hintPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        hintPanel.addChangeListener(this::updateQueryCode);

        sashForm = new SashForm(this, SWT.HORIZONTAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        resultTabs = new CTabFolder(sashForm, SWT.BORDER | SWT.BOTTOM | SWT.FLAT);
        docsView = new DocsView(resultTabs, new Model(), new Scheduler(), connection, new StyleProvider(), AppFeature.COLLECTION_TAB);
        // Each getter reads the bar at the moment of the call, so the docs view always works on
        // the query shown now; reload runs the query again.
        docsView.setSource(new DocumentSource() {
            public MongoCollection<Document> getCollection() {
                return collection();
            }

            public String getFilter() {
                return getQuery().filter;
            }

            public int getSkip() {
                return getQuery().skip;
            }

            public int getLimit() {
                return getQuery().limit;
            }

            public void reload() {
                runQuery();
            }
        });
        // The docs view's own documents view is the one runQuery fills, so results land in the
        // Result tab.
        documentViewer = docsView.getDocumentsView();
        CTabItem resultItem = new CTabItem(resultTabs, SWT.NONE);
        resultItem.setText("Result");
        resultItem.setControl(docsView);
        queryCode = new StyledText(resultTabs, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        CTabItem codeItem = new CTabItem(resultTabs, SWT.NONE);
        codeItem.setText("Query Code");
        codeItem.setControl(queryCode);
        // The explain tab builds its find command from the query of the bar each time it asks, not
        // from the query at build time.
        ExplainView.addTab(resultTabs, () -> {
            FindQuery q = getQuery();
            return new ExplainView.Request(getConnection().getClient(), databaseName, Explainer.findCommand(collectionName,
                    FindQuery.parse(q.filter), FindQuery.parse(q.projection), FindQuery.parse(q.sort), q.skip, q.limit));
        });
        SqlQueryView.addTab(resultTabs, () -> getConnection().getDatabase(databaseName), collectionName);
        resultTabs.setSelection(resultItem);
        resultTabs.addSelectionListener(new ResultsTabSelectionAdapter(this));

        CTabFolder sideTabs = new CTabFolder(sashForm, SWT.BORDER | SWT.FLAT);
        // Each builder callback sets one part of the bar (filter, projection or sort) and passes
        // null for the other four.
        queryBuilder = QueryBuilder.create(sideTabs, text -> queryPanel.setQuery(String.valueOf(text), null, null, null, null),
                text -> queryPanel.setQuery(null, String.valueOf(text), null, null, null),
                text -> queryPanel.setQuery(null, null, String.valueOf(text), null, null), this::runQuery);
        // Text from the AI helper goes into the filter only.
        aiHelper = AiHelpComposite.create(sideTabs, this, text -> queryPanel.setQuery(text, null, null, null, null),
                this::aiHelperContext);
        CTabItem builderItem = new CTabItem(sideTabs, SWT.NONE);
        builderItem.setText("Query Builder");
        builderItem.setControl(queryBuilder);
        CTabItem aiHelperItem = new CTabItem(sideTabs, SWT.NONE);
        aiHelperItem.setText("AI Helper");
        aiHelperItem.setControl(aiHelper);
        sideTabs.setSelection(builderItem);
        // Weights come from the layout settings, with 3 and 1 passed for the results and the side
        // tabs.
        sashForm.setWeights(QueryBuilder.readWeights(layoutSettings, 3, 1));
        resultTabs.addControlListener(new SplitterResizeListener(this));

        progressReporter = new ProgressReporter(this, SWT.NONE);
        progressReporter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        reflowButton = new Button(this, SWT.PUSH);
        reflowButton.setText("\u21c5");
        reflowButton.setToolTipText("Show the query builder beside or below the results");
        // exclude keeps the button out of the GridLayout, so repositionReflowButton can place it
        // anywhere over the sash.
        GridData excluded = new GridData();
        excluded.exclude = true;
        reflowButton.setLayoutData(excluded);
        reflowButton.addListener(SWT.Selection, e -> reflow());
        // moveAbove(null) puts the button at the top of the z-order so it is drawn over the sash
        // and not under it.
        reflowButton.moveAbove(null);
        addListener(SWT.Resize, e -> repositionReflowButton());
    }

    /** The collection of the tab. */
    MongoCollection<Document> collection() {
        // Looked up from the current connection on every call rather than held in a field.
        return getConnection().getDatabase(databaseName).getCollection(collectionName);
    }

    private List<String> indexNames() {
        try {
            return getConnection().getIndexNames(databaseName, collectionName, false);
        } catch (RuntimeException e) {
            Logger.warn(e, "Index names of {}.{} could not be read", databaseName, collectionName);
            return List.of();
        }
    }

    /** The query of the bar and the hint panel. */
    public FindQuery getQuery() {
        // The hint is optional; with no hint selected the query carries null.
        BsonValue hint = (BsonValue) hintPanel.getHintValue().orElse(null);
        return new FindQuery(queryPanel.getFilter(), queryPanel.getProjection(), queryPanel.getSort(),
                queryPanel.getSkip(), queryPanel.getLimit(), hint);
    }

    /**
     * Runs the query in the background; the documents are shown as they come. A bad query or hint
     * is reported in the status line.
     */
    public void runQuery() {
        FindQuery query = getQuery();
        // The hint panel's error is taken first; a validation error replaces it.
        String error = hintPanel.getErrorMessage();
        try {
            query.validate();
        } catch (RuntimeException e) {
            error = e.getMessage();
        }
        // Results are cleared and the code updated even for an invalid query, so old documents
        // never sit beside a new query.
        documentViewer.clear();
        updateQueryCode();
        if (error != null) {
            documentViewer.setStatus("Invalid query: " + error);
            return;
        }
        if (getConnection() == null) {
            documentViewer.setStatus("Not connected.");
            return;
        }
        // The run number is taken before the thread starts and captured by every post from it;
        // once a later runQuery raises generation, posts from this run no longer match and are
        // dropped.
        int run = ++generation;
        documentViewer.setStatus("Running...");
        // The display and collection are fetched here on the UI thread, because SWT widget methods
        // such as getDisplay may only be called from that thread.
        Display display = getDisplay();
        MongoCollection<Document> collection = collection();
        Thread thread = new Thread(() -> {
            long start = System.currentTimeMillis();
            try {
                // Each batch is handed to the UI thread on its own through asyncExec; query.run
                // returns the total count once all batches are passed on.
                long count = query.run(collection, BATCH_SIZE, batch -> display.asyncExec(() -> showBatch(run, batch)));
                long millis = System.currentTimeMillis() - start;
                // The plural follows the count: 1 gives "1 document in 12 ms", 0 or 2 give
                // "documents".
                display.asyncExec(() -> showStatus(run, count + " document" + (count == 1 ? "" : "s") + " in " + millis + " ms"));
            } catch (RuntimeException e) {
                Logger.warn(e, "Query on {}.{} failed", databaseName, collectionName);
                // The failure is logged and shown in the status line, but only if this run is
                // still current.
                display.asyncExec(() -> showStatus(run, "Query failed: " + e.getMessage()));
            }
        }, "Find on " + databaseName + "." + collectionName);
        // A daemon thread, so a query still running does not keep the JVM alive when the window
        // closes.
        thread.setDaemon(true);
        thread.start();
        stateChanged();
    }

    private void showBatch(int run, List<Document> batch) {
        // Batches from a replaced query, or arriving after the view is disposed, are dropped.
        if (run != generation || isDisposed()) {
            return;
        }
        // Checked before adding; because runQuery clears the viewer, only the first batch of each
        // run gives the builder its field names.
        boolean first = documentViewer.getDocuments().isEmpty();
        documentViewer.addDocuments(batch);
        // The status shows the total so far, for example "100 documents so far..." after two full
        // batches.
        documentViewer.setStatus(documentViewer.getDocuments().size() + " documents so far...");
        if (first) {
            queryBuilder.setFieldNames(fieldNames(batch));
        }
    }

    private void showStatus(int run, String text) {
        if (run == generation && !isDisposed()) {
            documentViewer.setStatus(text);
        }
    }

    private static String[] fieldNames(List<Document> documents) {
        // LinkedHashSet drops duplicates and keeps first-seen order: documents with keys {a, b}
        // and {b, c} give a, b, c.
        Set<String> names = new LinkedHashSet<>();
        documents.forEach(document -> names.addAll(document.keySet()));
        return names.toArray(new String[0]);
    }

    /** What the AI helper tells its service about the collection with a question. */
    private AiHelperContext aiHelperContext() {
        // Field names come from all documents shown when the question is asked, not just the first
        // batch.
        return new AiHelperContext(getConnection(), databaseName, collectionName,
                List.of(fieldNames(documentViewer.getDocuments())), queryPanel.getFilter());
    }

    /** Runs the query again. */
    @Override
    public void refresh() {
        runQuery();
    }

    /** Shows the query as shell code. */
    @Override
    public void updateQueryCode() {
        // The hint panel is built before queryCode and may call this method early, so a null or
        // disposed queryCode is skipped.
        if (queryCode == null || queryCode.isDisposed()) {
            return;
        }
        queryCode.setText(getQuery().toShellCode(databaseName, collectionName));
    }

    /** Shows the query builder below the results instead of beside them, or back. */
    void reflow() {
        // Switches between results beside the side tabs and results above them.
        sashForm.setOrientation(sashForm.getOrientation() == SWT.HORIZONTAL ? SWT.VERTICAL : SWT.HORIZONTAL);
        sashForm.layout(true);
        // The sash border moved, so the button is placed again.
        repositionReflowButton();
    }

    /** Keeps the reflow button on the border between the results and the query builder. */
    void repositionReflowButton() {
        if (reflowButton == null || reflowButton.isDisposed() || sashForm.isDisposed()) {
            return;
        }
        Point size = reflowButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Rectangle sash = sashForm.getBounds();
        int[] weights = sashForm.getWeights();
        // Share of the first pane: weights 3 and 1 give 0.75; with fewer than two weights or a
        // zero sum the same 0.75 is used.
        double share = weights.length < 2 || weights[0] + weights[1] == 0 ? 0.75 : (double) weights[0] / (weights[0] + weights[1]);
        if (sashForm.getOrientation() == SWT.HORIZONTAL) {
            // Side by side, the button sits at the top and is centered on the vertical border: a
            // sash 800 wide with share 0.75 and a 24-pixel button gives x = sash.x + 600 - 12.
            reflowButton.setBounds(sash.x + (int) (sash.width * share) - size.x / 2, sash.y, size.x, size.y);
        } else {
            // Stacked, the button sits at the right edge and is centered on the horizontal border.
            reflowButton.setBounds(sash.x + sash.width - size.x, sash.y + (int) (sash.height * share) - size.y / 2, size.x, size.y);
        }
        // Raised again so it stays drawn above the sash after the new bounds are set.
        reflowButton.moveAbove(null);
    }

    /** Puts a saved collection query into the bar and runs it. */
    void load(SavedQuery query) {
        // Saved queries of any other type are ignored.
        if (query.getResourceType() != QueryType.COLLECTION) {
            return;
        }
        // Blank text counts as an empty saved query; text that is not valid JSON makes
        // Document.parse throw, and the exception is not caught here.
        Document saved = query.getText().isBlank() ? new Document() : Document.parse(query.getText());
        // A missing or non-map part falls back to "{}" for the filter and "" for projection and
        // sort; skip and limit default to 0.
        queryPanel.setQuery(json(saved.get("query"), "{}"), json(saved.get("projection"), ""), json(saved.get("sort"), ""),
                saved.getInteger("skip", 0), saved.getInteger("limit", 0));
        runQuery();
    }

    private static String json(Object part, String none) {
        if (part instanceof Map) {
            // A map part is written back to JSON through a Document so it fits the bar's text
            // fields.
            return new Document(castMap(part)).toJson();
        }
        return none;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object map) {
        return (Map<String, Object>) map;
    }

    /** The query of the bar as the content of a saved collection query. */
    public String toSavedText() {
        Document saved = new Document();
        FindQuery query = getQuery();
        // When the filter parses to null, an empty document is stored so the saved text always has
        // a query key.
        saved.put("query", FindQuery.parse(query.filter) == null ? new Document() : FindQuery.parse(query.filter));
        // Projection and sort are saved only when non-empty, and skip and limit only when
        // positive; load's defaults bring the left-out parts back, so skip 10 and limit 0 save as
        // {"query": {}, "skip": 10}.
        if (!query.projection.isEmpty()) {
            saved.put("projection", FindQuery.parse(query.projection));
        }
        if (!query.sort.isEmpty()) {
            saved.put("sort", FindQuery.parse(query.sort));
        }
        if (query.skip > 0) {
            saved.put("skip", query.skip);
        }
        if (query.limit > 0) {
            saved.put("limit", query.limit);
        }
        return saved.toJson();
    }

    /** Saves the query of the bar under a name (the "Add new query" dialog). */
    public abstract void saveQuery();

    @Override
    public TabController getTabController() {
        return CollectionTabs.INSTANCE;
    }

    @Override
    public void save() {
        // The window's Save command for this tab saves the query under a name.
        saveQuery();
    }

    /** Shows and changes the collection's validation settings. */
    void editValidation() {
        // Without a connection, or for a collection whose validation is not accessible, only a
        // message is shown.
        if (getConnection() == null || !CollectionValidation.isAccessibleCollection(getConnection(), databaseName, collectionName)) {
            MessageBoxes.showInfo(getShell(), "Validation", "The validation of this collection cannot be changed.");
            return;
        }
        new ValidationDialog(getShell(), getConnection().getDatabase(databaseName), collectionName).open();
    }

    /** Opens the map-reduce screen of the collection in a new tab. */
    void openMapReduce() {
        Screen.open(AppWindow.getInstance().getActiveTabManager(), getConnection(), databaseName, collectionName);
    }

    /** Copies indexes of the collection to another collection, in the background. */
    void copyIndexes() {
        List<Document> indexes = IndexCopier.copyableIndexes(collection());
        // With no indexes to copy, the dialog is not opened.
        if (indexes.isEmpty()) {
            MessageBoxes.showInfo(getShell(), "Copy Indexes", "The collection has no indexes besides _id.");
            return;
        }
        IndexCopyDialog dialog = new IndexCopyDialog(getShell(), getConnection(), indexes, databaseName);
        // The copy starts only when the dialog is confirmed, and it reports through this view's
        // progress reporter.
        if (dialog.open() == IndexCopyDialog.OK) {
            IndexCopier.start(AppWindow.getInstance(), progressReporter, getConnection(),
                    new NodeLocation(getConnectionName(), databaseName, collectionName),
                    dialog.getTargetDatabase(), dialog.getTargetCollection(), dialog.getChosenIndexes());
        }
    }

    /** The documents shown. */
    public List<Document> getDocuments() {
        // A copy that stays fixed, unlike the viewer's live read-only list.
        return new ArrayList<>(documentViewer.getDocuments());
    }

    /** The documents view of the results, with the commands that edit them. */
    public DocsView getDocsView() {
        return docsView;
    }

    public ResultDocumentsView getDocumentViewer() {
        return documentViewer;
    }

    public QueryPanel getQueryPanel() {
        return queryPanel;
    }

    public IndexHintComposite getHintPanel() {
        return hintPanel;
    }

    public TabKind getTabKind() {
        return tabKind;
    }
}
