package t3.eldanex.gui.aggregation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import com.mongodb.MongoCommandException;
import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import t3.utils.connman.Connection;
import t3.utils.execution.stats.StageData;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.settings.AppSettings;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.tasks.Scheduler;

/**
 * The pipeline of an aggregation editor: its stages, each shown in a tab of its own, and the
 * commands on them. Runs the pipeline, or the part of it before or up to a stage, on the server
 * and shows the documents in the stage's input or output pane; copies the pipeline to the
 * clipboard as an aggregate query and reads one from there.
 */
public class AggregationBuilder {

    /**
     * The order here matches the tab order in the stage folder: index i is folder item i and has
     * position i + 1.
     */
    final List<StageEntry> stages = new ArrayList<>();
    private final AggregationStageEditor editor;
    /**
     * One tab per stage, keyed by the entry itself.
     */
    private final Map<StageEntry, AggregationStageTab> tabs = new HashMap<>();
    private final Scheduler scheduler = new Scheduler();
    private StageEntry selected;
    private boolean dirty;
    private boolean hintsEnabled = true;

    AggregationBuilder(AggregationStageEditor editor) {
        this.editor = editor;
    }

    public Connection getConnection() {
        return editor.getConnection();
    }

    public String getDatabaseName() {
        return editor.getDatabaseName();
    }

    public String getCollectionName() {
        return editor.getCollectionName();
    }

    private Shell getShell() {
        return editor.getShell();
    }

    AggregationStageTab getTab(StageEntry stage) {
        return tabs.get(stage);
    }

    StageEntry getSelectedStage() {
        return selected;
    }

    // ---------------------------------------------------------------------------------------
    // stages

    /** Adds a $match stage at the end. */
    void addStage(boolean select) {
        // Positions count from 1, so size + 1 is right after the last stage.
        addStage(stages.size() + 1, select);
    }

    /** Adds a $match stage at the position (from 1), from the operator's first template. */
    void addStage(int position, boolean select) {
        AggregateOperator match = AggregateOperator.MATCH;
        // get(0) is the first template the server release allows; for $match that is "Empty",
        // which needs only 2.2.
        StageEntry stage = new StageEntry(match.getOperatorName(), match.getOperatorSpecificationTemplates(
                getConnection().getVersion(), getDatabaseName(), getCollectionName()).get(0).getSpecification());
        stage.setTemplated(true);
        // insert takes an index from 0.
        insert(position - 1, stage, null);
        setDirty(true);
        if (select) {
            selectStage(stage);
            // after the tab's own focus on its editor, which is also queued
            AggregationStageTab tab = tabs.get(stage);
            editor.getDisplay().asyncExec(() -> {
                // The tab may have been closed before the queued call runs.
                if (!tab.isDisposed()) {
                    tab.focusOperator();
                }
            });
        }
    }

    /**
     * Puts the stage into the pipeline at the index, with a tab of its own; the tab's layout comes
     * from the saved state when one is given.
     */
    void insert(int index, StageEntry stage, SettingsMap layout) {
        // The list and the folder get the stage at the same index, keeping the two in step.
        stages.add(index, stage);
        renumber();
        CTabItem item = new CTabItem(editor.stageFolder, SWT.NONE, index);
        item.setData(stage);
        ParamBundle params = new ParamBundle(AggregationStageTab.PARENT_KEY, editor.stageFolder,
                AggregationStageTab.AGGREGATION_BUILDER_KEY, this, AggregationStageTab.STAGE_ENTRY_KEY, stage,
                AggregationStageTab.MAIN_TAB_ITEM_KEY, editor.mainTabItem);
        // A tab restored from the layout only needs its operator list filled; without a saved
        // layout a new tab is made.
        AggregationStageTab tab = (AggregationStageTab) ReadyAware.findContent(AggregationStageTab.class, layout, params);
        if (tab != null) {
            tab.populateOperators();
        } else {
            tab = AggregationStageTab.create(editor.stageFolder, this, stage, editor.mainTabItem);
        }
        // The builder's hint setting overrides what a restored tab had.
        tab.setHintsEnabled(hintsEnabled);
        item.setControl(tab);
        tabs.put(stage, tab);
        refreshViews();
    }

    /** Puts a copy of the stage right after it and selects the copy. */
    void duplicateStage(StageEntry stage) {
        StageEntry copy = stage.copy();
        // Indexes count from 0, so + 1 puts the copy right after the original.
        insert(stage.getIndex() + 1, copy, null);
        setDirty(true);
        // Stages after the copy now get one more stage in their input, so their results are read
        // again.
        rerunFrom(copy.getIndex() + 1);
        selectStage(copy);
    }

    /** Removes the stage; a pipeline left without stages gets a new one. */
    void deleteStage(StageEntry stage) {
        int index = stage.getIndex();
        // The list entry, the tab and the folder item at the same index go together, keeping them
        // aligned.
        stages.remove(index);
        tabs.remove(stage).dispose();
        editor.stageFolder.getItem(index).dispose();
        renumber();
        setDirty(true);
        if (stages.isEmpty()) {
            // An emptied pipeline gets a fresh $match stage, which addStage selects and shows.
            addStage(true);
            return;
        }
        // Cleared so the selection below always reaches the folder, whose indexes have shifted.
        selected = null;
        // This is the stage now at the removed index, or the new last stage. Deleting index 3 of 4
        // selects index 2; deleting index 1 selects the stage that followed it.
        selectStage(stages.get(Math.min(index, stages.size() - 1)));
        refreshViews();
        // Every stage from the removed index on has a changed input.
        rerunFrom(index);
    }

    /**
     * Moves the stage at index {@code from} to just after the stage now at index {@code to} (-1:
     * to the front), so that a stage dropped on another one takes its place.
     */
    void moveStage(int from, int to) {
        // Example: from 1 to 4 gives target 4. After the removal the stage that was at 4 sits at
        // 3, so the moved one lands right after it. From 4 to 1 gives target 2. From 3 to -1 gives
        // 0, the front.
        int target = to < from ? to + 1 : to;
        // Out-of-range indexes, and a move onto its own place, change nothing; from 0 to -1 is
        // such a move.
        if (from < 0 || from >= stages.size() || target < 0 || target >= stages.size() || target == from) {
            return;
        }
        StageEntry stage = stages.remove(from);
        stages.add(target, stage);
        // The folder item is recreated at the new index, but the tab control is reused as it is.
        editor.stageFolder.getItem(from).dispose();
        CTabItem item = new CTabItem(editor.stageFolder, SWT.NONE, target);
        item.setData(stage);
        item.setControl(tabs.get(stage));
        renumber();
        setDirty(true);
        // Cleared so the folder selection follows the moved stage.
        selected = null;
        selectStage(stage);
        refreshViews();
        // Every stage from the earlier of the two indexes on has a changed input.
        rerunFrom(Math.min(from, target));
    }

    /** Takes the stage into the pipeline or leaves it out; the results shown after it are read again. */
    void setStageEnabled(StageEntry stage, boolean enabled) {
        if (stage.isEnabled() == enabled) {
            return;
        }
        stage.setEnabled(enabled);
        setDirty(true);
        refreshViews();
        // Leaving a stage out changes only the input of the stages after it.
        rerunFrom(stage.getIndex() + 1);
    }

    /** Replaces the pipeline with one new stage. */
    void clear() {
        // With an empty list there are no stages and no selection left; addStage then makes the
        // single new one.
        replaceStages(List.of());
        addStage(true);
    }

    private void replaceStages(List<StageEntry> replacement) {
        // Tabs and folder items are disposed before the map and the list are emptied.
        for (AggregationStageTab tab : tabs.values()) {
            tab.dispose();
        }
        for (CTabItem item : editor.stageFolder.getItems()) {
            item.dispose();
        }
        tabs.clear();
        stages.clear();
        // Cleared so that selecting a stage of the replacement is never skipped.
        selected = null;
        for (StageEntry stage : replacement) {
            // Appended one by one, so the replacement keeps its order.
            insert(stages.size(), stage, null);
        }
    }

    /** Shows the stage's tab and selects it in the stage list. */
    void selectStage(StageEntry stage) {
        // Reselecting the current stage does nothing, and so does a stage with no tab in this
        // builder.
        if (stage == selected || !tabs.containsKey(stage)) {
            return;
        }
        selected = stage;
        editor.stageFolder.setSelection(stage.getIndex());
        editor.stageList.refresh(stage);
    }

    private void renumber() {
        for (int i = 0; i < stages.size(); i++) {
            // Index 0 is position 1.
            stages.get(i).position = i + 1;
        }
    }

    // ---------------------------------------------------------------------------------------
    // running

    /** True unless the pipeline writes into a collection ($out, $merge) and the user declines. */
    boolean confirmRun() {
        for (StageEntry stage : stages) {
            // Only included stages count. The first writing stage found decides, so one question
            // is asked, naming that stage.
            if (stage.isEnabled() && (stage.getOperator().equals("$out") || stage.getOperator().equals("$merge"))) {
                return MessageBoxes.confirm(getShell(), "Run Pipeline",
                        "The pipeline writes its documents into a collection (" + stage.getOperator() + "). Run it?", "Run");
            }
        }
        return true;
    }

    /** Runs the whole pipeline: its documents show as the output of its last included stage. */
    void runPipeline() {
        // Searched from the end, so left-out stages after the last included one are passed over.
        for (int i = stages.size() - 1; i >= 0; i--) {
            if (stages.get(i).isEnabled()) {
                selectStage(stages.get(i));
                showOutput(i);
                return;
            }
        }
        MessageBoxes.showInfo(getShell(), "Run Pipeline", "No stage is included in the pipeline.");
    }

    /** Shows the documents that go into the stage at the index. */
    void showInput(int index) {
        run(index, PaneType.Input);
    }

    /** Shows the documents that come out of the stage at the index. */
    void showOutput(int index) {
        run(index, PaneType.Output);
    }

    private void run(int index, PaneType pane) {
        StageEntry target = stages.get(index);
        AggregationStageTab tab = tabs.get(target);
        List<Document> pipeline = new ArrayList<>();
        StageData in = null;
        // For the input pane, the target stage itself is the stage after the results.
        StageData out = pane == PaneType.Input ? new StageData(target.position, target.getOperator()) : null;
        for (int i = 0; i < stages.size(); i++) {
            StageEntry stage = stages.get(i);
            if (!stage.isEnabled()) {
                continue;
            }
            // Included stages from the cut on are not sent; the first of them becomes the stage
            // after the results. For the output of index 2, included stages 0 to 2 are sent and
            // the next included one is "out".
            if (i >= (pane == PaneType.Input ? index : index + 1)) {
                if (out == null) {
                    out = new StageData(stage.position, stage.getOperator());
                }
                continue;
            }
            try {
                pipeline.add(stage.toStage());
            } catch (RuntimeException e) {
                selectStage(stage);
                MessageBoxes.showError(getShell(), "Aggregation", "The specification of stage " + stage.position
                        + " is not valid JSON: " + e.getMessage());
                return;
            }
            in = new StageData(stage.position, stage.getOperator());
        }
        Connection connection = getConnection();
        MongoCollection<Document> collection = connection.getDatabase(getDatabaseName()).getCollection(getCollectionName());
        // An array, so the cancel action and the background task can share one flag.
        boolean[] cancelled = { false };
        tab.showPending(connection, pane, () -> {
            cancelled[0] = true;
            tab.setPaneEnabled(pane, true);
            tab.clearPane(connection, pane);
        });
        // The pane stays disabled until results arrive, an error comes back or the run is
        // cancelled.
        tab.setPaneEnabled(pane, false);
        Display display = editor.getDisplay();
        StageData input = in;
        StageData output = out;
        scheduler.execute("Aggregation on " + getDatabaseName() + "." + getCollectionName(), () -> {
            long start = System.nanoTime();
            try {
                MongoCursor<Document> cursor = collection.aggregate(pipeline).batchSize(StageResultsPanel.SAMPLE_LIMIT + 1).cursor();
                // The time is taken before any document is read from the cursor.
                Duration duration = Duration.ofNanos(System.nanoTime() - start);
                display.asyncExec(() -> {
                    // A result that comes after a cancel, or after the tab was closed, is dropped.
                    // Its cursor is closed so the server can release it.
                    if (cancelled[0] || tab.isDisposed()) {
                        cursor.close();
                        return;
                    }
                    tab.setPaneEnabled(pane, true);
                    tab.showResults(connection, cursor, duration, input, output, pane);
                });
            } catch (MongoException e) {
                display.asyncExec(() -> {
                    if (cancelled[0] || tab.isDisposed()) {
                        return;
                    }
                    tab.setPaneEnabled(pane, true);
                    tab.clearPane(connection, pane);
                    showServerError(e);
                });
            }
        });
    }

    /** Tells the user what the server answered to the pipeline, with its reply as JSON. */
    private void showServerError(MongoException e) {
        String detail = null;
        String message = e.getMessage();
        if (e instanceof MongoCommandException) {
            // A command error carries the server's reply, shown as JSON in the details; other
            // errors show only their message.
            detail = ((MongoCommandException) e).getResponse().toJson(jsonSettings());
            message = ((MongoCommandException) e).getErrorMessage();
        }
        new TextDetailDialog(getShell(), "Aggregation", "The server could not run the pipeline: " + message, detail).open();
    }

    /**
     * The results shown from the stage at the index on depend on what changed: they are cleared,
     * and the pane a tab shows results in is read again.
     */
    private void rerunFrom(int index) {
        // A negative index starts at 0.
        for (int i = Math.max(0, index); i < stages.size(); i++) {
            refreshStage(i, true);
        }
    }

    /**
     * Brings the stage's labels up to date; with {@code rerun} its results are out of date: they
     * are cleared, and read again in the pane that showed them last.
     */
    void refreshStage(int index, boolean rerun) {
        StageEntry stage = stages.get(index);
        editor.stageFolder.getItem(index).setText(stage.position + ": " + stage.getOperator());
        editor.stageList.viewer.refresh(stage);
        AggregationStageTab tab = tabs.get(stage);
        if (rerun && tab != null) {
            // Results are read again only where they were shown and the stage is included; the
            // others are just cleared.
            boolean shown = tab.hasResults();
            tab.clearPane(getConnection(), PaneType.Input);
            tab.clearPane(getConnection(), PaneType.Output);
            if (shown && stage.isEnabled()) {
                tab.refresh();
            }
        }
    }

    /** Brings all stage labels and the toolbar up to date. */
    void refreshViews() {
        for (int i = 0; i < stages.size(); i++) {
            refreshStage(i, false);
            AggregationStageTab tab = tabs.get(stages.get(i));
            if (tab != null) {
                tab.updateStageLabel();
            }
        }
        editor.stageList.refresh(selected);
        updateToolbar();
    }

    void refreshActions() {
        updateToolbar();
    }

    void updateToolbar() {
        // The flag passed is whether any stage is included.
        editor.updateToolbar(stages.stream().anyMatch(StageEntry::isEnabled));
    }

    /** Adds the pipeline's own commands at the end of a stage menu: going to a stage, clearing. */
    void populateMenu(Menu menu) {
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem goTo = new MenuItem(menu, SWT.CASCADE);
        goTo.setText("&Go to Stage");
        Menu stageMenu = new Menu(goTo);
        goTo.setMenu(stageMenu);
        for (StageEntry stage : stages) {
            MenuItem item = new MenuItem(stageMenu, SWT.PUSH);
            item.setText(stage.position + ": " + stage.getOperator());
            item.addSelectionListener(new StageSelectListener(this, stage));
        }
        MenuItem clear = new MenuItem(menu, SWT.PUSH);
        clear.setText("&Clear Pipeline");
        clear.addSelectionListener(new ClearBuilderListener(this));
    }

    // ---------------------------------------------------------------------------------------
    // state

    boolean isDirty() {
        return dirty;
    }

    /** Marks the pipeline as changed (a star before the tab's name) or not. */
    void setDirty(boolean dirty) {
        this.dirty = dirty;
        editor.updateTitle();
        fireChanged();
    }

    boolean isHintsEnabled() {
        return hintsEnabled;
    }

    /** Turns the suggestions while typing on or off in all stages. */
    void setHintsEnabled(boolean enabled) {
        hintsEnabled = enabled;
        for (AggregationStageTab tab : tabs.values()) {
            tab.setHintsEnabled(enabled);
        }
    }

    void updateLayout() {
        editor.layout(true, true);
        fireChanged();
    }

    /** Tells the session that the editor's state changed. */
    void fireChanged() {
        editor.stateChanged();
    }

    // ---------------------------------------------------------------------------------------
    // the aggregate query

    /** The included stages as a shell aggregate query on the collection. */
    String getQueryText() {
        List<BlockPrinter> printers = new ArrayList<>();
        for (StageEntry stage : stages) {
            if (stage.isEnabled()) {
                // The specification goes line by line, so the writer indents each line of a
                // multi-line stage.
                printers.add(writer -> writer.writeBlock("{", lines("\"" + stage.getOperator() + "\": " + stage.getSpecification()), "}"));
            }
        }
        StringBuilder text = new StringBuilder();
        new IndentingWriter(text).writeBlock("db.getCollection(\"" + getCollectionName() + "\").aggregate(",
                writer -> writer.writeBlock("[", inner -> inner.writeAll(printers, separator -> separator.write(",").newLine()), "]"), ")");
        return text.toString();
    }

    private static BlockPrinter lines(String text) {
        return writer -> {
            // A limit of -1 keeps trailing empty lines; "\r?\n" accepts both line endings.
            String[] lines = text.split("\r?\n", -1);
            for (int i = 0; i < lines.length; i++) {
                writer.write(lines[i]);
                if (i < lines.length - 1) {
                    writer.newLine();
                }
            }
        };
    }

    /** Puts the aggregate query on the clipboard. */
    void copyQuery() {
        Clipboard clipboard = new Clipboard(editor.getDisplay());
        // Disposed in finally, since an SWT clipboard holds a native resource.
        try {
            clipboard.setContents(new Object[] { getQueryText() }, new Transfer[] { TextTransfer.getInstance() });
        } finally {
            clipboard.dispose();
        }
    }

    /** Replaces the stages with those of the aggregate query (or bare pipeline) on the clipboard. */
    void pasteQuery() {
        Clipboard clipboard = new Clipboard(editor.getDisplay());
        Object text;
        try {
            text = clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
        // No text on the clipboard becomes "", which parseQuery rejects with a reason.
        replaceQuery(text == null ? "" : (String) text, "Paste Aggregate Query", "The clipboard holds no aggregate query: ");
    }

    /**
     * Replaces the stages with those of the aggregate query (or bare pipeline) in the text; when it
     * holds none, the error tells so under the title.
     */
    void replaceQuery(String text, String title, String noQuery) {
        List<StageEntry> pasted;
        try {
            pasted = parseQuery(text);
        } catch (RuntimeException e) {
            // On any parse failure the current stages stay as they are.
            MessageBoxes.showError(getShell(), title, noQuery + e.getMessage());
            return;
        }
        replaceStages(pasted);
        setDirty(true);
        // parseQuery never returns an empty list, so stage 0 exists.
        selectStage(stages.get(0));
    }

    /**
     * The stages of the pipeline in an aggregate query, or of a bare pipeline: the array between
     * the first "[" and the last "]", each of its documents one stage.
     */
    static List<StageEntry> parseQuery(String text) {
        int open = text.indexOf('[');
        int close = text.lastIndexOf(']');
        // There must be a "[" with a "]" somewhere after it.
        if (open < 0 || close < open) {
            throw new IllegalArgumentException("no pipeline in [ ] was found.");
        }
        List<StageEntry> result = new ArrayList<>();
        // Wrapped in a document because Document.parse reads a document, not a bare array. Text
        // around the array, such as "db.c.aggregate(" and ")", is cut off.
        for (Object stage : Document.parse("{\"pipeline\": " + text.substring(open, close + 1) + "}").getList("pipeline", Object.class)) {
            // Each stage must be a document with exactly one key, its operator.
            if (!(stage instanceof Document) || ((Document) stage).size() != 1) {
                throw new IllegalArgumentException("each stage must be a document with one operator.");
            }
            Map.Entry<String, Object> entry = ((Document) stage).entrySet().iterator().next();
            // The value is wrapped under "value" to format it with the JSON settings, and the
            // wrapper is then cut off. {"value": 10} gives "10".
            String json = new Document("value", entry.getValue()).toJson(jsonSettings());
            json = json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
            // Inside the wrapper every line sits one level deeper, so one indent is taken off each
            // line start. With an indent of 2, "\n    a" becomes "\n  a".
            result.add(new StageEntry(entry.getKey(), json.replaceAll("\n" + " ".repeat(indent()), "\n")));
        }
        // An empty array "[]" is rejected too.
        if (result.isEmpty()) {
            throw new IllegalArgumentException("the pipeline has no stages.");
        }
        return result;
    }

    private static int indent() {
        return AppSettings.getInstance().getJsonIndent();
    }

    private static JsonWriterSettings jsonSettings() {
        // RELAXED writes numbers as plain JSON numbers, without type wrappers.
        return JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).indentCharacters(" ".repeat(indent())).build();
    }
}
