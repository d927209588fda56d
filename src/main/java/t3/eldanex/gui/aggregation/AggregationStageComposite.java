/*
 * Builds a tab body that shows an aggregation stage's input documents and output documents in two
 * panels inside a maximizable sash form. Either panel can be collapsed into a thin gutter holding
 * a rotated label, which leaves the other panel maximized. The settings constructor first runs the
 * widget constructor, then restores the weights, the collapse state and the orientation, each
 * inside its own try, so a missing or badly typed entry leaves only that piece at its default. Two
 * static fields, orientation and defaultExpandState, carry the most recent choices over to
 * composites created later. Calls from the builder are routed by ResultsTarget to panel 0 for
 * input or panel 1 for output, and getState turns the current layout back into settings.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.Connection;
import t3.utils.docsview.DocumentsModel;
import t3.utils.gui.RotatedLabel;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.results.columns.ResultColumn;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.swt.MaximizableSashForm;
import t3.utils.swt.SwtUtils;
import t3.utils.aq.tabs.ManagedTabItem;

/**
 * A complete tab for displaying input/output documents of an aggregation stage.
 */
public class AggregationStageComposite extends Composite implements StageResultsView, ReadyAware{
    private static final int COLLAPSED_SIZE = 20;
    /**
     * Slot in panels for the input side. Input is always added first, so it also owns the first
     * sash weight.
     */
    private static final int INPUT_INDEX = 0;
    private static final int OUTPUT_INDEX = 1;

    /**
     * The stage's number is used in every title and in the collapsed bar text, and its index is
     * used when asking the builder to show input or output.
     */
    final StageEntry stageEntry;

    /**
     * The tab item.
     */
    final ManagedTabItem tabItem;

    /**
     * True when the two panels sit side by side. collapsePanel uses it to size the gutter and to
     * rotate its label.
     */
    private boolean horizontalSplit;
    /**
     * Shared by all instances and overwritten by every setHorizontalSplit call. The value 256 is
     * what setHorizontalSplit stores for a horizontal split, and new composites start from
     * whatever was stored last.
     */
    private static int orientation = 256;
    /**
     * The current collapse state. setHorizontalSplit replays it after changing orientation.
     */
    private ExpandState expandState;
    /**
     * Shared default that showSplit and collapsePanel update. The widget constructor copies it
     * into expandState before calling setHorizontalSplit, and that call re-applies the collapse.
     */
    private static ExpandState defaultExpandState = ExpandState.Split;
    /**
     * The panel used by refresh, isActiveExecuted and getActiveDocuments. It starts at 1 (output),
     * collapsePanel sets it to the maximized panel, and showSplit leaves it unchanged.
     */
    int activePanelIndex;

    private final AggregationBuilder builder;

    /**
     * Input is left or top, and output is right or bottom.
     */
    private final StageResultsPanel[] panels;

    /**
     * The sash form containing results. Maximized when one panel needs to be collapsed.
     */
    private MaximizableSashForm splitter;

    /**
     * A gutter for the collapsed panel.
     */
    private Composite maximizedPanel;

    /**
     * Holds the splitter and, while a panel is collapsed, the gutter. The column count of its
     * GridLayout switches between 1 and 2.
     */
    private Composite splitHost;

    private Composite wrapper;
    /**
     * Created again on every collapse. A mouse click on it is handled by CollapsedBarListener.
     */
    RotatedLabel collapsedBar;

    private static final String RESULTS_TITLE = "AggregationStageResults";

    /**
     * The ParamBundle must carry parent, aggregationBuilder, stageEntry and tabItem entries.
     * Unlike create, this constructor does not call markReady.
     */
    AggregationStageComposite(StageResultsSettings state, ParamBundle args){
        this((Composite)args.get("parent"),
                (AggregationBuilder)args.get("aggregationBuilder"),
                (StageEntry)args.get("stageEntry"),
                (ManagedTabItem)args.get("tabItem")
        );

        // If an entry is missing or not an Integer, the cast or the unboxing throws and the
        // exception is ignored, so the sash keeps the weights it was built with.
        try{
            this.splitter.setWeights(new int[]{(Integer)state.get("inputWeight"), (Integer)state.get("outputWeight")});
        } catch(Exception e){
        }

        try{
            // The stored index is mapped back through ExpandState.fromIndex. The collapse is
            // applied with false, so no change is fired during the restore.
            ExpandState collapsed = ExpandState.fromIndex((Integer)state.get("expandState"));
            if(collapsed == ExpandState.InputCollapsed){
                this.collapsePanel(0, false);
            } else if(collapsed == ExpandState.OutputCollapsed){
                this.collapsePanel(1, false);
            } else if(collapsed == ExpandState.Split){
                this.showSplit();
            }
        } catch(Exception e){
        }

        try{
            // The orientation is restored last, and setHorizontalSplit re-applies the collapse
            // chosen above along the new axis.
            horizontalSplit = (Boolean)state.get("horizontalResultsSplit");
            this.setHorizontalSplit(this.horizontalSplit);
        } catch(Exception ignored){
        }

        layout(true, true);
    }

    /**
     * The order of steps matters. panels, builder and stageEntry must be set before buildLayout,
     * because addStagePanel reads them. expandState must be set before setHorizontalSplit, so the
     * saved collapse is replayed.
     */
    public AggregationStageComposite(Composite parent, AggregationBuilder builder, StageEntry stageEntry, ManagedTabItem tabItem){
        super(parent, 0);
        this.panels = new StageResultsPanel[2];
        this.horizontalSplit = true;
        this.activePanelIndex = 1;

        this.builder = builder;
        this.stageEntry = stageEntry;
        this.tabItem = tabItem;
        this.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());
        this.setLayout(GridLayoutFactory.fillDefaults().create());

        this.buildLayout(this);
        this.expandState = defaultExpandState;
        // Applies the orientation last stored by any instance. This either replays a collapse or
        // fires a change.
        this.setHorizontalSplit(orientation == 256);
        this.setPanelsEnabled(stageEntry.isEnabled());
    }

    /**
     * Constructs the composite and then marks it ready, which the plain constructor does not do.
     */
    public static AggregationStageComposite create(Composite parent, AggregationBuilder builder, StageEntry stageEntry, ManagedTabItem tabItem){
        AggregationStageComposite composite = new AggregationStageComposite(parent, builder, stageEntry, tabItem);
        composite.markReady();
        return composite;
    }

    /**
     * Nests the composites as wrapper, then splitHost (with 5 pixel margins), then splitter, so
     * the gutter can later sit next to the splitter inside splitHost.
     */
    private void buildLayout(Composite parent){
        wrapper = new Composite(parent, 0);
        wrapper.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());
        wrapper.setLayout(GridLayoutFactory.swtDefaults().spacing(0, 0).extendedMargins(0, 0, 0, 0).create());

        splitHost = new Composite(wrapper, 0);
        splitHost.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());
        splitHost.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).extendedMargins(0, 0, 0, 0).margins(5, 5).create());

        this.splitter = new MaximizableSashForm(splitHost, 256);
        this.splitter.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());

        this.addStagePanel(this.splitter,
                INPUT_INDEX,
                "Stage " + this.stageEntry.number + ": Input",
                "To see the input for this stage, press the run button immediately above.");
        this.addStagePanel(this.splitter,
                OUTPUT_INDEX,
                "Stage " + this.stageEntry.number + ": Output",
                "To see the output of this stage, press the run button immediately above.");
    }

    /**
     * Adds a stage panel (input or output).
     *
     * @param parent      Parent composite for the group.
     * @param side        The side of the composite, input or output.
     * @param title       The title of the pane.
     * @param description Description of the side. This is in the place holder title.
     */
    private void addStagePanel(Composite parent, int side, String title, String description){
        // The side value passed here is replaced later by setHorizontalSplit. The run callback
        // maps side 0 to Input and any other side to Output, and the collapse callback collapses
        // this panel and fires a change.
        this.panels[side] = new SplitStagePanel(this, parent,
                this.builder,
                this.stageEntry,
                side == 0 ? 16384 : 131072,
                () -> {
                    this.runStage(side == 0 ? ResultsTarget.Input : ResultsTarget.Output);
                },
                () -> {
                    this.collapsePanel(side, true);
                },
                this.tabItem,
                description,
                side);
        this.panels[side].setTitle(title);
        // Events of this type from either panel are passed on as a change notification from this
        // composite.
        this.panels[side].addListener(11, (e) -> {
            this.fireChanged();
        });
    }

    /**
     * Disposes the gutter, returns to one column and clears the maximized control so both panels
     * show again. It records Split as the shared default and fires no change.
     */
    final void showSplit(){
        if(!SwtUtils.isNullOrDisposed(this.maximizedPanel)){
            this.maximizedPanel.dispose();
            this.maximizedPanel = null;
        }

        ((GridLayout)this.splitHost.getLayout()).numColumns = 1;
        this.expandState = ExpandState.Split;
        defaultExpandState = this.expandState;
        this.splitter.setMaximizedControl(null);
        this.splitHost.layout(true, true);
    }

    /**
     * Maps 0 to 1 and any other value to 0.
     */
    private static int otherIndex(int anIndex){
        return anIndex == 0 ? 1 : 0;
    }

    /**
     * Collapses the indicated side of the split view.
     *
     * @param closing   Index of the panel to collapse; the other one is maximized.
     * @param savePanel Whether to notify listeners of the change.
     */
    private void collapsePanel(int closing, boolean savePanel){
        ((GridLayout)this.splitHost.getLayout()).numColumns = this.horizontalSplit ? 2 : 1;
        // Disposing the old gutter first keeps repeated calls, such as the replay in
        // setHorizontalSplit, from stacking several gutters.
        if(!SwtUtils.isNullOrDisposed(this.maximizedPanel)){
            this.maximizedPanel.dispose();
        }

        // The gutter is thin across the split axis and stretches along it. For a horizontal split
        // it gets grab(false, true) and a 20 by -1 hint, and for a vertical split the values are
        // swapped.
        this.maximizedPanel = new Composite(this.splitHost, 0);
        this.maximizedPanel.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(!this.horizontalSplit, this.horizontalSplit)
                .align(4, 4)
                .hint(this.horizontalSplit ? 20 : -1, this.horizontalSplit ? -1 : 20)
                .create());
        // Which edges get borders depends on which panel was collapsed.
        if(closing == 0){
            this.maximizedPanel.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 1, 1, 0).create());
            this.maximizedPanel.addPaintListener((e) -> {
                SwtUtils.drawBorders(e.gc, this.maximizedPanel, true, false, false, true);
            });
        } else{
            this.maximizedPanel.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(1, 0, 1, 0).create());
            this.maximizedPanel.addPaintListener((e) -> {
                SwtUtils.drawBorders(e.gc, this.maximizedPanel, true, false, true, false);
            });
        }

        // In a horizontal split the label is rotated by -90 degrees so its text runs along the
        // tall, narrow gutter.
        this.collapsedBar = new RotatedLabel(this.maximizedPanel, closing == 0 ? "Stage " + this.stageEntry.number + ": Input" : "Stage " + this.stageEntry.number + ": Output", this.horizontalSplit ? -90.0F : 0.0F);
        this.collapsedBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(4, 4).create());
        this.collapsedBar.addMouseListener(new CollapsedBarListener(this));
        this.collapsedBar.setToolTipText("Click to expand again");
        // The panel that stays open is maximized and becomes the active panel.
        this.splitter.setMaximizedControl(this.panels[otherIndex(closing)]);
        this.activePanelIndex = otherIndex(closing);
        // The gutter is created after the splitter, so it follows it in layout order. When the
        // input panel is collapsed, the gutter is moved above the splitter so it appears on the
        // input side.
        if(closing == 0){
            this.maximizedPanel.moveAbove(this.splitter);
        }

        this.splitHost.layout(true, true);
        this.expandState = closing == 0 ? ExpandState.InputCollapsed : ExpandState.OutputCollapsed;
        defaultExpandState = this.expandState;
        // Callers pass false when restoring or replaying a state, so no change event is raised.
        if(savePanel){
            this.fireChanged();
        }

        SwtUtils.withTheme(this.maximizedPanel, () -> {
            this.maximizedPanel.setBackground(StageResultsPanel.getGutterBackground());
            this.collapsedBar.setBackground(StageResultsPanel.getGutterBackground());
        });
    }

    /**
     * Rebuilds every title from the current stageEntry.number.
     */
    void refreshTitles(){
        this.panels[0].setTitle("Stage " + this.stageEntry.number + ": Input");
        this.panels[1].setTitle("Stage " + this.stageEntry.number + ": Output");
        // The collapsed bar exists only while the gutter is alive, so in the Split state it is
        // skipped.
        if(!SwtUtils.isNullOrDisposed(this.maximizedPanel)){
            if(this.expandState == ExpandState.InputCollapsed){
                this.collapsedBar.setText("Stage " + this.stageEntry.number + ": Input");
            } else if(this.expandState == ExpandState.OutputCollapsed){
                this.collapsedBar.setText("Stage " + this.stageEntry.number + ": Output");
            }

            this.collapsedBar.redraw();
        }

    }

    void setPanelsEnabled(boolean enabled){
        this.panels[0].setEnabled(enabled);
        this.panels[1].setEnabled(enabled);
    }

    /**
     * Calls that arrive after disposal are dropped. Input goes to panel 0, and any other target
     * goes to panel 1.
     */
    @Override
    public void showResults(Connection con, MongoCursor cursor, Duration time, ResultColumn forcedCol, ResultColumn firstSelectedCol, ResultsTarget target){
        if(!this.isDisposed()){
            this.panels[target == ResultsTarget.Input ? 0 : 1].showResults(con, cursor, time, forcedCol, firstSelectedCol);
        }
    }

    @Override
    public void showExecutionPlaceholder(Connection con, ResultsTarget target, Runnable successHandler){
        if(!this.isDisposed()){
            if(target == ResultsTarget.Input){
                this.panels[0].showExecutionPlaceholder(con, successHandler);
            } else{
                this.panels[1].showExecutionPlaceholder(con, successHandler);
            }

        }
    }

    @Override
    public void showEmpty(Connection con, ResultsTarget target){
        if(!this.isDisposed()){
            if(target == ResultsTarget.Input){
                this.panels[0].showEmpty(con);
            } else{
                this.panels[1].showEmpty(con);
            }

        }
    }

    /**
     * Re-runs the stage for whichever panel is active, for example the output panel right after
     * construction.
     */
    void refresh(){
        this.runStage(this.activePanelIndex == 0 ? ResultsTarget.Input : ResultsTarget.Output);
    }

    /**
     * The builder is asked only when the target panel is not in the ExecutionPlaceholder state.
     */
    void runStage(ResultsTarget target){
        if(target == ResultsTarget.Input){
            if(this.panels[0].getState() != StageResultState.ExecutionPlaceholder){
                this.builder.showInputToStage(this.stageEntry.getIndex());
            }
        } else if(this.panels[1].getState() != StageResultState.ExecutionPlaceholder){
            this.builder.showOutputFromStage(this.stageEntry.getIndex());
        }

    }

    /**
     * True once the active panel has left the execution placeholder, whether it now shows results
     * or is empty.
     */
    boolean isActiveExecuted(){
        return this.panels[this.activePanelIndex].getState() != StageResultState.ExecutionPlaceholder;
    }

    boolean isActiveShowingResults(){
        return this.panels[this.activePanelIndex].getState() == StageResultState.Results;
    }

    DocumentsModel getActiveDocuments(){
        return this.panels[this.activePanelIndex].getDocuments();
    }

    /**
     * Set whether results should be horizontally split.
     */
    public void setHorizontalSplit(boolean enabled){
        // Updates the splitter orientation, the side of each panel, the shared orientation and the
        // field together.
        if(enabled){
            this.splitter.setOrientation(256);
            this.panels[0].setSide(16384);
            this.panels[1].setSide(131072);
            orientation = 256;
            this.horizontalSplit = true;
        } else{
            this.splitter.setOrientation(512);
            this.panels[0].setSide(128);
            this.panels[1].setSide(1024);
            orientation = 512;
            this.horizontalSplit = false;
        }

        this.splitter.layout(true, true);
        // A collapse is rebuilt for the new axis without firing a change, and only the Split state
        // fires one.
        if(this.expandState == ExpandState.InputCollapsed){
            this.collapsePanel(0, false);
        } else if(this.expandState == ExpandState.OutputCollapsed){
            this.collapsePanel(1, false);
        } else{
            this.fireChanged();
        }

    }

    @Override
    public void setRunning(ResultsTarget target, boolean enabled){
        if(target == ResultsTarget.Input){
            this.panels[0].setRunning(enabled);
        } else{
            this.panels[1].setRunning(enabled);
        }

    }

    public boolean isHorizontalSplit(){
        return this.horizontalSplit;
    }

    /**
     * Weights are saved only when the splitter reports exactly two. Any other count stores 10 and
     * 10, which gives an equal split when restored.
     */
    public StageResultsSettings getState(){
        StageResultsSettings state = new StageResultsSettings();
        int[] sizes = this.splitter.getWeights();
        if(sizes.length == 2){
            state.put("inputWeight", sizes[0]);
            state.put("outputWeight", sizes[1]);
        } else{
            state.put("inputWeight", 10);
            state.put("outputWeight", 10);
        }

        state.put("expandState", ExpandState.getIndex(this.expandState));
        state.put("horizontalResultsSplit", this.horizontalSplit);
        return state;
    }

    @Override
    public SettingsMap getSettings(){
        return this.getState();
    }
}
