/*
 * Builds the map-reduce screen: a toolbar, and a vertical sash with the stage tabs above and the
 * results tabs below. Four stage objects fill one ordered parameter map through their
 * collectParameters calls. Each run path (full job, sample input, sample output) collects the
 * parameters and reshapes them with a limit, an inline output and sometimes a value-collecting
 * reduce. It then hands them to start, which opens a results tab and runs the Job on the
 * scheduler. The worker thread records the job's times and error, and the view is updated back on
 * the display thread. getState and the nested State class save and rebuild the screen.
 */
package t3.eldanex.gui.tabs;

import java.time.Instant;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.CollectionTabs;
import t3.eldanex.gui.TabController;
import t3.eldanex.gui.TopLevelTabView;
import t3.utils.actions.ActionRunner;
import t3.utils.app.MongoAppController;
import t3.utils.app.styles.StyleProvider;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabFolderEx;
import t3.utils.aq.tabs.TabManager;
import t3.utils.connman.Connection;
import t3.utils.gui.FocusArea;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.tasks.Scheduler;

/**
 * The map-reduce screen of a collection: stage tabs for map(), reduce(), finalize() and the
 * options; jobs run on the server and each shows its documents in a results tab below.
 */
public class Screen extends TopLevelTabView implements ActionRunner.DefaultAction {

    /** Input documents used when a stage is sampled. */
    static final int SAMPLE_LIMIT = 20;
    /**
     * A reduce that returns its key's values wrapped in an object, so the output shows what map
     * emitted per key rather than a reduced value; emitsOnly puts it in place of the user's
     * reduce.
     */
    private static final String COLLECT_VALUES = "function (key, values) { return { values: values }; }";

    FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;
    /**
     * Read once when the screen is built; start checks it on each run to decide whether earlier
     * result tabs stay.
     */
    boolean retainTabs = MongoAppController.getInstance().isRetainTabs();
    final ToolItem retainTabsButton;
    final FunctionValidator validator = new FunctionValidator();
    final CTabFolder stagesFolder;
    final CTabFolder resultsFolder;
    final EditorTab mapTab;
    final ReduceFunctionTab reduceTab;
    final EditorTab finalizeTab;
    final OptionsBuilder optionsTab;
    private final Scheduler scheduler = new Scheduler();
    private final StyleProvider styles = new StyleProvider();
    private final List<Job> jobs = new ArrayList<>();
    /**
     * Counts every job started on this screen, even after earlier tabs were dropped, so result
     * titles keep rising numbers.
     */
    private int jobCount;

    Screen(Composite parent, Connection connection, String databaseName, String collectionName, SettingsMap saved) {
        super(parent, SWT.NONE, connection, databaseName, collectionName);
        setLayout(new GridLayout(1, false));

        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        toolBar.addFocusListener(new TopLevelFocusListener(this));
        ToolItem run = new ToolItem(toolBar, SWT.DROP_DOWN);
        run.setText("Run");
        run.setToolTipText("Run the map-reduce job");
        Menu runMenu = new Menu(toolBar);
        menuItem(runMenu, "Run Job", this::runJob);
        menuItem(runMenu, "Sample Input of Stage", () -> sample(true));
        menuItem(runMenu, "Sample Output of Stage", () -> sample(false));
        run.addSelectionListener(new DropdownSelectionListener(this, run, toolBar, runMenu));
        ToolItem stage = new ToolItem(toolBar, SWT.PUSH);
        stage.setText("Run Stage");
        stage.setToolTipText("Sample the output of the selected stage");
        stage.addSelectionListener(new InvokeSelectionListener(this));
        ToolItem parameters = new ToolItem(toolBar, SWT.PUSH);
        parameters.setText("Parameters");
        parameters.setToolTipText("Show the parameters of the selected job");
        parameters.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showParameters()));
        retainTabsButton = new ToolItem(toolBar, SWT.PUSH);
        retainTabsButton.setText("Retain Tabs");
        retainTabsButton.setToolTipText("Keep the results of earlier jobs in their tabs");
        retainTabsButton.setImage(IconLoader.load(retainTabs ? IconName.RetainTabsToggled : IconName.RetainTabs));
        retainTabsButton.addSelectionListener(new RetainTabsToggleListener(this));

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        stagesFolder = new CTabFolder(sash, SWT.BORDER | SWT.FLAT);
        stagesFolder.addFocusListener(new StagesRefreshFocusListener(this));
        resultsFolder = new CTabFolder(sash, SWT.BORDER | SWT.FLAT | SWT.CLOSE);

        // Reuses an OptionsBuilder already found for this owner bundle, otherwise makes one
        // through a new OptionsTab factory.
        ParamBundle owner = new ParamBundle("owner", this);
        mapTab = new EditorTab(this, "map()", "map", false);
        reduceTab = ReduceFunctionTab.getInstance(this);
        finalizeTab = new EditorTab(this, "finalize()", "finalize", true);
        OptionsBuilder found = (OptionsBuilder) ReadyAware.find(OptionsBuilder.class, owner);
        optionsTab = found != null ? found : new OptionsTab().createFactory(owner);
        // Only the map and finalize editors read the saved map here; reduceTab and optionsTab come
        // from getInstance and the builder lookup, and getState stores their states under their
        // own subordinate keys.
        if (saved != null) {
            mapTab.restoreFrom(saved);
            finalizeTab.restoreFrom(saved);
        }
        // Selects the first stage tab when none is selected, so sample and invokeSelection have a
        // stage to act on.
        if (stagesFolder.getSelection() == null) {
            stagesFolder.setSelection(0);
        }
        // Gives the stage and result folders equal heights.
        sash.setWeights(1, 1);
    }

    private static void menuItem(Menu menu, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }

    /** Opens the map-reduce screen of the collection in a new tab of the manager. */
    public static Screen open(TabManager manager, Connection connection, String databaseName, String collectionName) {
        TabFolderEx folder = manager.getActiveFolder();
        ManagedTabItem item = manager.addItemAtEnd(folder);
        item.setShowClose(true);
        Screen screen = new Screen(folder, connection, databaseName, collectionName, null);
        item.setControl(screen);
        item.setText("Map-Reduce " + collectionName);
        screen.markReady();
        manager.selectItem(item);
        return screen;
    }

    /** Input documents used when a stage is sampled. */
    int getSampleLimit() {
        return SAMPLE_LIMIT;
    }

    /** Collects the parameters of all stages; {@code null} (after telling the user) when one is wrong. */
    private Map<String, Object> collectParameters() {
        // Insertion order is kept: mapReduce and inputDB first, then the keys each tab adds, in
        // tab order.
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("mapReduce", collectionName);
        parameters.put("inputDB", databaseName);
        List<String> errors = new ArrayList<>();
        // Every tab is asked even after one fails, so one message box lists all errors, one per
        // line.
        for (BaseTab tab : new BaseTab[] { mapTab, reduceTab, finalizeTab, optionsTab }) {
            errors.addAll(tab.collectParameters(parameters));
        }
        if (!errors.isEmpty()) {
            MessageBoxes.showError(getShell(), "Map-reduce", String.join("\n", errors));
            return null;
        }
        return parameters;
    }

    /** Runs the job of all stages. */
    void runJob() {
        Map<String, Object> parameters = collectParameters();
        if (parameters != null) {
            start("Job", parameters, false);
        }
    }

    /**
     * Samples the input of a stage: the input documents (of map()) or the values map() emits
     * grouped by key (the input of reduce()).
     */
    void runSampleInput(String title, boolean inputDocuments) {
        Map<String, Object> parameters = collectParameters();
        if (parameters == null) {
            return;
        }
        // Caps the input at SAMPLE_LIMIT, 20 documents, for both kinds of input sample.
        parameters.put("limit", getSampleLimit());
        // Map's input documents are fetched with findOnly true; reduce's input is the emits
        // grouped by key, got by running map with the collecting reduce.
        if (inputDocuments) {
            start(title, parameters, true);
        } else {
            emitsOnly(parameters);
            start(title, parameters, false);
        }
    }

    /** Samples the output of a stage: the emits of map(), or the whole job, on a few input documents. */
    void runSampleOutput(String title, boolean mapOnly) {
        runSampleOutput(title, mapOnly, true);
    }

    /** As {@link #runSampleOutput(String, boolean)}; without finalize() it samples the reduced values fed into it. */
    void runSampleOutput(String title, boolean mapOnly, boolean finalize) {
        Map<String, Object> parameters = collectParameters();
        if (parameters == null) {
            return;
        }
        parameters.put("limit", getSampleLimit());
        if (mapOnly) {
            emitsOnly(parameters);
        }
        // Example: the finalize tab's sampleInput passes mapOnly false and finalize false, so the
        // real reduce runs on 20 documents, finalize is dropped, and the reduced values come back
        // inline.
        if (!finalize) {
            parameters.remove("finalize");
        }
        // Inline output with out and db removed keeps a sample away from the job's output
        // collection settings; emitsOnly does the same, but this path still needs it when mapOnly
        // is false.
        parameters.put("outAction", "inline");
        parameters.remove("out");
        parameters.remove("db");
        start(title, parameters, false);
    }

    private static void emitsOnly(Map<String, Object> parameters) {
        parameters.put("reduce", COLLECT_VALUES);
        parameters.remove("finalize");
        parameters.put("outAction", "inline");
        parameters.remove("out");
        parameters.remove("db");
    }

    /** Runs the job in the background and shows it in a results tab (replacing the earlier ones unless they are kept). */
    private Job start(String title, Map<String, Object> parameters, boolean findOnly) {
        // Without retained tabs every earlier result tab is disposed and the job list cleared
        // before the new job is added, so only the newest result remains.
        Job job = new Job(this, parameters, findOnly);
        if (!retainTabs) {
            for (CTabItem item : resultsFolder.getItems()) {
                item.dispose();
            }
            jobs.clear();
        }
        jobs.add(job);
        CTabItem item = new CTabItem(resultsFolder, SWT.CLOSE);
        // Example: the third run of this screen, a full job started at 14:05:09, is titled "Job 3
        // (14:05:09)".
        item.setText(title + " " + (++jobCount) + " (" + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + ")");
        item.setData(job);
        ResultsTabView view = new ResultsTabView(this, resultsFolder, job.model, scheduler, getConnection(), styles, AppFeature.COLLECTION_TAB);
        view.getTree().addFocusListener(new ResultsFocusListener(job));
        view.setStatus("Running...");
        item.setControl(view);
        resultsFolder.setSelection(item);

        // inProgress and startedAt are set on the UI thread before scheduling; the worker sets
        // finishedAt and clears inProgress once execute returns or fails.
        job.inProgress = true;
        job.startedAt = Instant.now();
        Display display = getDisplay();
        scheduler.execute("Map-reduce on " + databaseName + "." + collectionName, () -> {
            // Stays an empty list when execute throws, so the view then shows no documents along
            // with the failure text.
            List<Document> documents = List.of();
            try {
                documents = job.execute(getConnection().getDatabase(databaseName));
            } catch (RuntimeException e) {
                Logger.warn(e, "Map-reduce on {}.{} failed", databaseName, collectionName);
                job.error = e;
            }
            job.finishedAt = Instant.now();
            job.inProgress = false;
            // A final copy for the UI lambda, since documents is reassigned inside the try.
            List<Document> shown = documents;
            // Widgets may only be touched on the display thread; if the results tab was closed
            // meanwhile the result is dropped.
            display.asyncExec(() -> {
                if (view.isDisposed()) {
                    return;
                }
                job.model.setDocuments(shown);
                // Example: 12 documents from a job that took 340 ms give "12 documents in 340 ms".
                view.setStatus(job.error != null ? "Failed: " + job.error.getMessage()
                        : shown.size() + " documents in " + job.getDuration().toMillis() + " ms");
            });
        });
        return job;
    }

    /** Shows the parameters of the selected job. */
    void showParameters() {
        CTabItem item = resultsFolder.getSelection();
        // Does nothing unless the selected result tab carries a Job in its data.
        if (item != null && item.getData() instanceof Job) {
            new JobParametersDialog((Job) item.getData(), getShell()).open();
        }
    }

    private void sample(boolean input) {
        CTabItem item = stagesFolder.getSelection();
        // Nothing happens when no stage is selected or its control is not a SampleableTab.
        if (item != null && item.getControl() instanceof SampleableTab) {
            SampleableTab tab = (SampleableTab) item.getControl();
            if (input) {
                tab.sampleInput();
            } else {
                tab.sampleOutput();
            }
        }
    }

    /** Runs the selected stage: samples its output, or runs the job from the options tab. */
    void invokeSelection() {
        CTabItem item = stagesFolder.getSelection();
        // Any other selected stage, or no selection at all, runs the full job instead.
        if (item != null && item.getControl() instanceof SampleableTab) {
            ((SampleableTab) item.getControl()).sampleOutput();
        } else {
            runJob();
        }
    }

    /** Marks the stage tabs whose function is not valid. */
    void refreshStages() {
        // Validates each function tab into a throwaway map, so no dialog shows; a tab with errors
        // gets " (!)" after its name, e.g. "map() (!)". A blank finalize() counts as valid, and
        // the options tab is not checked.
        for (BaseTab tab : new BaseTab[] { mapTab, reduceTab, finalizeTab }) {
            boolean valid = tab.collectParameters(new LinkedHashMap<>()).isEmpty();
            tab.tabItem.setText(tab.getTabName() + (valid ? "" : " (!)"));
        }
    }

    void refreshLayout() {
        layout(true, true);
    }

    @Override
    public void runDefaultAction() {
        runJob();
    }

    @Override
    public TabController getTabController() {
        return CollectionTabs.INSTANCE;
    }

    /** The screen's collection, functions and options. */
    @Override
    public SettingsMap getState() {
        State state = new State();
        // saveState runs first; the screen's own keys and the tabs' states are then added on top.
        saveState(state);
        state.put("databaseName", databaseName);
        state.put("collectionName", collectionName);
        mapTab.saveInto(state);
        finalizeTab.saveInto(state);
        state.put(ReduceFunctionTab.getSubordinateStateKey(), reduceTab.getState());
        state.put(OptionsBuilder.getSubordinateStateKey(), optionsTab.getState());
        return state;
    }

    /** Saved state of a map-reduce screen. */
    @SuppressWarnings("serial")
    public static class State extends SettingsMap {

        public State() {
        }

        public State(Map<String, Object> saved) {
            super(saved);
        }

        @Override
        public String getType() {
            return "MapReduceScreen";
        }

        @Override
        public Screen create(ParamBundle params) {
            // connectionId must hold a UUID as text: a missing id or a connection the store cannot
            // find ends in IllegalStateException, and malformed text ends in UUID.fromString's
            // IllegalArgumentException.
            Object id = get("connectionId");
            Connection connection = id == null ? null
                    : AppWindow.getInstance().getConnectionStore().findConnection(UUID.fromString((String) id), true);
            if (connection == null) {
                throw new IllegalStateException("The connection of the map-reduce screen is no longer available");
            }
            // The State itself is passed as saved, so the new screen restores its map and finalize
            // editors from it.
            return new Screen((Composite) params.get("parent"), connection, (String) get("databaseName"),
                    (String) get("collectionName"), this);
        }
    }
}
