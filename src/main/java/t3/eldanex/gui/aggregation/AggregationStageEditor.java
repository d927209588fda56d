/*
 * Builds a collection's aggregation editor, either fresh through open or from saved session state,
 * and writes that state back in getState. One AggregationBuilder, created with this editor as its
 * owner, is shared by every toolbar listener and the stage list, and the AI helper's answers go to
 * builder.replaceQuery. The horizontal sash holds the stage list, the stage tab folder and the
 * side tabs in that order, and its three weights are saved and restored in that same order. The
 * restoring constructor reads back the stage, selection, hint and weight keys that getState
 * writes.
 */
package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import utils.document.DocumentNode;
import app.utils.BundleInfo;
import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.CollectionTabs;
import t3.eldanex.gui.TabController;
import t3.eldanex.gui.TopLevelTabView;
import t3.eldanex.gui.aihelper.ui.AiHelpComposite;
import t3.eldanex.gui.aihelper.ui.AiHelperContext;
import t3.eldanex.gui.pipeline.editor.PipelineEditor;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabFolderEx;
import t3.utils.aq.tabs.TabManager;
import t3.utils.auth.parse.OfflineCompleter;
import t3.utils.connman.Connection;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.SashForm;

/**
 * The aggregation editor of a collection, a tab of the main window: a toolbar, the list of the
 * pipeline's stages, a tab per stage with its editor and its input and output, and the AI helper,
 * whose answers replace the pipeline. The pipeline, the layout and the chat are saved with the
 * session.
 */
public class AggregationStageEditor extends TopLevelTabView implements PipelineEditor {

    /**
     * Created in the constructor before the toolbar, because each toolbar listener is handed this
     * instance.
     */
    final AggregationBuilder builder;
    /**
     * The manager's tab whose text updateTitle sets; updateTitle skips it when it is null or
     * disposed.
     */
    final ManagedTabItem mainTabItem;
    final StageListPanel stageList;
    final CTabFolder stageFolder;
    /** The AI helper, beside the stages. */
    final AiHelpComposite aiHelper;
    /**
     * Its children are the stage list, the stage folder and the side tabs, so weight 0, 1 and 2
     * belong to them in that order.
     */
    private final SashForm sash;
    /**
     * Kept so that updateToolbar can enable or disable Run.
     */
    private final ToolItem runItem;

    AggregationStageEditor(Composite parent, Connection connection, String databaseName, String collectionName,
            ManagedTabItem mainTabItem) {
        // The databaseName and collectionName used unqualified later are not declared here, so
        // they come from TopLevelTabView.
        super(parent, SWT.NONE, connection, databaseName, collectionName);
        this.mainTabItem = mainTabItem;
        setTooltip("Aggregation on " + databaseName + "." + collectionName + " (" + connection.getName() + ")");
        setLayout(GridLayoutFactory.fillDefaults().create());
        builder = new AggregationBuilder(this);
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        runItem = tool(toolBar, IconName.Run, "Run", "Run the whole pipeline", new BuilderRunListener(builder));
        tool(toolBar, IconName.Add, "Add Stage", "Add a stage at the end of the pipeline", new AddStageListener(builder));
        tool(toolBar, IconName.Copy, "Copy Query", "Copy the aggregate query", new CopyQueryListener(builder));
        tool(toolBar, IconName.Paste, "Paste Query", "Replace the stages with the aggregate query on the clipboard",
                new PasteQueryListener(builder));
        tool(toolBar, IconName.Broom, "Clear", "Remove all stages", new ClearBuilderListener(builder));
        // The order in which children are added to the sash fixes the order of its weights.
        sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        stageList = new StageListPanel(sash, builder);
        stageFolder = new CTabFolder(sash, SWT.BORDER | SWT.FLAT);
        stageFolder.addSelectionListener(new EditorSelectionListener(this));
        CTabFolder sideTabs = new CTabFolder(sash, SWT.BORDER | SWT.FLAT);
        // The context supplier is passed as a method reference, so the collection sample and the
        // query text are read each time the helper asks for them, not once here.
        aiHelper = AiHelpComposite.create(sideTabs, this,
                text -> builder.replaceQuery(text, "AI Helper", "The answer holds no aggregation pipeline: "), this::aiHelperContext);
        CTabItem aiHelperItem = new CTabItem(sideTabs, SWT.NONE);
        aiHelperItem.setText("AI Helper");
        aiHelperItem.setControl(aiHelper);
        sideTabs.setSelection(aiHelperItem);
        // Of 8 parts, the list gets 1, the stages 5 and the AI helper 2.
        sash.setWeights(1, 5, 2);
    }

    /** Rebuilds a saved editor: its layout, its stages and the layout of each stage's tab. */
    @SuppressWarnings("unchecked")
    AggregationStageEditor(AggregationStageEditorType state, ParamBundle args) {
        // this(...) must come first, so the connection is looked up by a static helper; a missing
        // connection throws before any widget is built.
        this((Composite) args.get("parent"), savedConnection(state), (String) state.get("databaseName"),
                (String) state.get("collectionName"), (ManagedTabItem) args.get("tabItem"));
        // instanceof is false for a missing key, so the builder keeps its default hint setting.
        if (state.get("hintsEnabled") instanceof Boolean) {
            builder.setHintsEnabled((Boolean) state.get("hintsEnabled"));
        }
        // A state without stages yields none here, and the empty case is handled below.
        for (Object saved : (List<Object>) state.getOrDefault("stages", List.of())) {
            Map<String, Object> stage = (Map<String, Object>) saved;
            StageEntry entry = new StageEntry((String) stage.get("operator"), (String) stage.get("specification"));
            // A missing enabled key counts as enabled and a missing templated key as not
            // templated, since only an exact FALSE or TRUE changes them.
            entry.setEnabled(!Boolean.FALSE.equals(stage.get("enabled")));
            entry.setTemplated(Boolean.TRUE.equals(stage.get("templated")));
            // Inserting at the current size appends, so the saved order is kept.
            builder.insert(builder.stages.size(), entry, SettingsMap.asSettings(stage.get("layout")));
        }
        // The next step indexes builder.stages, which would throw on an empty list, so one stage
        // is added first.
        if (builder.stages.isEmpty()) {
            builder.addStage(false);
        }
        Object selected = state.get("selected");
        // With 3 stages and a saved selected of 7, Math.min gives 2, the last stage; a missing or
        // non-Integer value selects stage 0.
        builder.selectStage(builder.stages.get(selected instanceof Integer ? Math.min((Integer) selected, builder.stages.size() - 1) : 0));
        // All three weights must be Integers; otherwise the 1, 5, 2 split set by the other
        // constructor stays.
        if (state.get("listWeight") instanceof Integer && state.get("stagesWeight") instanceof Integer
                && state.get("aiHelperWeight") instanceof Integer) {
            sash.setWeights((Integer) state.get("listWeight"), (Integer) state.get("stagesWeight"), (Integer) state.get("aiHelperWeight"));
        }
        // Run after the stages are restored, so the star reflects the builder's dirty state at
        // that point.
        updateTitle();
    }

    private static Connection savedConnection(AggregationStageEditorType state) {
        Object id = state.get("connectionId");
        // A missing id yields null and the same exception as a connection that is not found; the
        // stored id is parsed as a UUID string.
        Connection connection = id == null ? null
                : AppWindow.getInstance().getConnectionStore().findConnection(UUID.fromString((String) id), true);
        if (connection == null) {
            throw new IllegalStateException("The connection of the aggregation editor is no longer available");
        }
        return connection;
    }

    /**
     * Creates one push item on the toolbar with its icon, label, tooltip and listener.
     */
    private static ToolItem tool(ToolBar toolBar, IconName icon, String text, String tip, SelectionListener listener) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconLoader.load(icon));
        item.setText(text);
        item.setToolTipText(tip);
        item.addSelectionListener(listener);
        return item;
    }

    /** Opens an aggregation editor with one new stage on the collection, in a new tab of the manager. */
    public static AggregationStageEditor open(TabManager manager, Connection connection, String databaseName, String collectionName) {
        // Returns null when the feature is not available, so callers must handle a null editor.
        if (!BundleInfo.checkFeature(AppWindow.getShell(), AppFeature.AGGREGATION_EDITOR)) {
            return null;
        }
        TabFolderEx folder = manager.getActiveFolder();
        // The new closable tab goes at the end of the manager's active folder.
        ManagedTabItem item = manager.addItemAtEnd(folder);
        item.setShowClose(true);
        AggregationStageEditor editor = new AggregationStageEditor(folder, connection, databaseName, collectionName, item);
        item.setControl(editor);
        item.setToolTipText(editor.getTooltip());
        // The dirty flag is cleared after the first stage is added, so a new editor opens without
        // unsaved changes.
        editor.builder.addStage(true);
        editor.builder.setDirty(false);
        editor.markReady();
        manager.selectItem(item);
        return editor;
    }

    /** What the AI helper tells its service with a question: the collection's fields and the pipeline. */
    @SuppressWarnings("unchecked")
    private AiHelperContext aiHelperContext() {
        List<String> fields = new ArrayList<>();
        // A new completer is built on each call, and only the names of the sample's top-level
        // children are kept.
        for (DocumentNode field : (List<DocumentNode>) new OfflineCompleter(getConnection(), databaseName, collectionName)
                .getCollectionSample(databaseName, collectionName).getChildren()) {
            fields.add(field.getName());
        }
        return new AiHelperContext(getConnection(), databaseName, collectionName, fields, builder.getQueryText());
    }

    /** The stage of the selected tab becomes the selected stage. */
    void handleSelection() {
        // getSelection is null when no tab is selected, and then the builder's selection is left
        // as it is.
        CTabItem item = stageFolder.getSelection();
        if (item != null) {
            builder.selectStage((StageEntry) item.getData());
        }
    }

    void updateToolbar(boolean runnable) {
        runItem.setEnabled(runnable);
    }

    /** The tab's name: the collection, with a star while the pipeline has changes. */
    void updateTitle() {
        if (mainTabItem != null && !mainTabItem.isDisposed()) {
            // For a dirty pipeline on the collection orders, this gives "*Aggregate orders".
            mainTabItem.setText((builder.isDirty() ? "*" : "") + "Aggregate " + collectionName);
        }
    }

    @Override
    public TabController getTabController() {
        return CollectionTabs.INSTANCE;
    }

    @Override
    public SettingsMap getState() {
        AggregationStageEditorType state = new AggregationStageEditorType();
        // The superclass state is written first, and this editor's own keys are added after it.
        saveState(state);
        state.put("databaseName", databaseName);
        state.put("collectionName", collectionName);
        state.put("hintsEnabled", builder.isHintsEnabled());
        List<Map<String, Object>> stages = new ArrayList<>();
        for (StageEntry stage : builder.stages) {
            // Map.of throws NullPointerException on a null value, so the operator, specification
            // and tab layout must not be null here.
            stages.add(Map.of("operator", stage.getOperator(), "specification", stage.getSpecification(),
                    "enabled", stage.isEnabled(), "templated", stage.isTemplated(), "layout", builder.getTab(stage).saveState()));
        }
        state.put("stages", stages);
        StageEntry selected = builder.getSelectedStage();
        // The index is counted from 0; with no stage selected it saves 0, and the restoring
        // constructor clamps it to the stage count.
        state.put("selected", selected == null ? 0 : selected.getIndex());
        int[] weights = sash.getWeights();
        state.put("listWeight", weights[0]);
        state.put("stagesWeight", weights[1]);
        state.put("aiHelperWeight", weights[2]);
        // The AI helper's own state, such as its chat, is stored under the helper's key.
        state.put(AiHelpComposite.getSubordinateStateKey(), aiHelper.getState());
        return state;
    }
}
