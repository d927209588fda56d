/*
 * Abstract pane that shows one pipeline stage's output. Its header has a bold title, a Run button
 * that calls the executeStage callback, and a collapse button that calls onCollapse. Clicks on the
 * pane, the title or the note, and focus on the documents, all select the stage in the builder.
 * The body is a stack of three layers: showPending, showResults and clear each bring one layer to
 * the top (the running notice, the documents or the note) and record a matching StageResultState.
 * Subclasses supply the note text and the stage, and may change the layout and add to the
 * documents' key bindings.
 */
package t3.eldanex.gui.aggregation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.MongoCursor;

import app.utils.AppFeature;
import t3.utils.actions.ContextMenuBuilder;
import t3.utils.actions.ContextMenuInstaller;
import t3.utils.actions.MenuItemIds;
import t3.utils.app.styles.StyleProvider;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.Model;
import t3.utils.execution.stats.StageData;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.tasks.Scheduler;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;

/**
 * A pane of a stage: its title with run and collapse buttons, and below them a note on how to
 * fill it, a note that documents are being read, or the documents.
 */
abstract class StageResultsPanel extends ResultPane {

    /** Documents shown at most. */
    static final int SAMPLE_LIMIT = 100;

    protected final AggregationBuilder builder;
    protected final StageEntry stage;
    private final Label titleLabel;
    private final ToolItem runItem;
    private final ToolItem collapseItem;
    private final Composite body;
    private final StackLayout stack = new StackLayout();
    private final Label placeholder;
    private final Composite pending;
    private final Model model = new Model();
    /**
     * This stays null until the first results; it is then kept and reused for every later run.
     */
    private DocsView docs;
    private StageResultState state = StageResultState.Empty;
    /**
     * The cancel action of the current run, set by showPending; the Cancel link does nothing while
     * it is null.
     */
    private Runnable cancel;

    StageResultsPanel(Composite parent, AggregationBuilder builder, StageEntry stage, int side, Runnable executeStage,
            Runnable onCollapse, ManagedTabItem associatedTab) {
        super(parent, SWT.NONE);
        this.builder = builder;
        this.stage = stage;
        setLayout(GridLayoutFactory.fillDefaults().create());
        // One listener is shared by the pane, its title and the note, so a click on any of them
        // selects this pane's stage.
        Listener activate = e -> onActivated();
        addListener(SWT.MouseDown, activate);

        Composite header = new Composite(this, SWT.NONE);
        header.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        header.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(4, 0).create());
        titleLabel = new Label(header, SWT.NONE);
        titleLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
        titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        titleLabel.addListener(SWT.MouseDown, activate);
        ToolBar toolBar = (ToolBar) WidgetFactory.INSTANCE.createToolBar(header);
        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setImage(IconLoader.load(IconName.Run));
        runItem.setText("Run");
        runItem.setToolTipText("Run the pipeline up to here");
        runItem.addListener(SWT.Selection, e -> executeStage.run());
        collapseItem = new ToolItem(toolBar, SWT.PUSH);
        collapseItem.setImage(IconLoader.load(IconName.ClosePanel));
        collapseItem.addListener(SWT.Selection, e -> onCollapse.run());
        // This must follow the creation of collapseItem, because it sets that item's tooltip.
        setPaneStyle(side);

        body = new Composite(this, SWT.NONE);
        body.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        body.setLayout(stack);
        placeholder = new Label(body, SWT.WRAP | SWT.CENTER);
        placeholder.addListener(SWT.MouseDown, activate);
        pending = new Composite(body, SWT.NONE);
        pending.setLayout(GridLayoutFactory.create().create());
        new Label(pending, SWT.NONE).setText("Running...");
        Link cancelLink = new Link(pending, SWT.NONE);
        cancelLink.setText("<a>Cancel</a>");
        cancelLink.addListener(SWT.Selection, e -> {
            if (cancel != null) {
                cancel.run();
            }
        });
        // The note is brought to the top first, but it has no text until the first resize.
        show(placeholder);
        // the subclass's own fields are set only after this constructor: its layout and note come
        // with the first resize
        addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(org.eclipse.swt.widgets.Event event) {
                // The listener removes itself first, so its body runs only at the first resize.
                removeListener(SWT.Resize, this);
                initLayout();
                placeholder.setText(getPlaceholderText());
                layout(true, true);
            }
        });
    }

    /** The note shown before the pane has documents. */
    protected abstract String getPlaceholderText();

    protected abstract StageEntry getStage();

    /** Key bindings of the documents view. */
    protected void fillContextMenu(ContextMenuBuilder components) {
        // Bound to builder.runPipeline rather than to the executeStage callback used by the Run
        // button.
        components.addItem(MenuItemIds.AGGREGATION_RUN_PIPELINE).setAction(builder::runPipeline);
    }

    /** The pane was clicked or its documents got the focus: its stage becomes the selected one. */
    protected void onActivated() {
        builder.selectStage(getStage());
    }

    /**
     * Called once, at the first resize, after subclass fields are set; the default sets the same
     * grid layout as the constructor.
     */
    protected void initLayout() {
        setLayout(GridLayoutFactory.fillDefaults().create());
    }

    private void show(Control control) {
        stack.topControl = control;
        // Setting topControl alone does not change what is shown; the body must be laid out again.
        body.layout(true);
    }

    @Override
    void showResults(Connection connection, MongoCursor results, Duration executionDuration, StageData inputStageData,
            StageData outputStageData) {
        List<Document> read = new ArrayList<>();
        try {
            // One document past the limit is read to learn whether there are more. With 150
            // results the loop stops at 101, more is true and 100 are shown; with 40 results it
            // stops when the cursor ends and all 40 are shown.
            while (read.size() <= SAMPLE_LIMIT && results.hasNext()) {
                read.add((Document) results.next());
            }
        } finally {
            // The cursor is closed even when reading fails, and nothing more is read from it after
            // that.
            results.close();
        }
        boolean more = read.size() > SAMPLE_LIMIT;
        model.setDocuments(more ? read.subList(0, SAMPLE_LIMIT) : read);
        if (docs == null) {
            // The view is built once, in the stack body. Focus on it selects the stage, and its
            // key bindings come from fillContextMenu, which a subclass may extend.
            docs = new DocsView(body, model, new Scheduler(), connection, new StyleProvider(), AppFeature.AGGREGATION_EDITOR);
            docs.getTree().addListener(SWT.FocusIn, e -> onActivated());
            ContextMenuBuilder keys = new ContextMenuBuilder();
            fillContextMenu(keys);
            ContextMenuInstaller.install(docs.getTree(), keys);
        }
        // For example, more than 100 results, with no input or output stage data and a run of 12
        // ms, give "First 100 documents of the collection, 12 ms".
        docs.setStatus((more ? "First " + SAMPLE_LIMIT : String.valueOf(read.size())) + " documents"
                + (inputStageData == null ? " of the collection" : " out of " + inputStageData)
                + (outputStageData == null ? "" : " into " + outputStageData) + ", " + executionDuration.toMillis() + " ms");
        state = StageResultState.Results;
        show(docs);
    }

    @Override
    void showPending(Connection connection, Runnable callback) {
        cancel = callback;
        state = StageResultState.ExecutionPlaceholder;
        show(pending);
    }

    @Override
    void clear(Connection connection) {
        // The documents already in the model and the view stay; only the note is brought to the
        // top.
        state = StageResultState.Empty;
        show(placeholder);
    }

    @Override
    StageResultState getState() {
        return state;
    }

    @Override
    DocsView getActivePaneDocs() {
        return docs;
    }

    @Override
    void setPaneStyle(int side) {
        // These are parallel arrays: names[i] names the side constant sides[i]. A side that
        // matches none of the four leaves the tooltip unchanged.
        String[] names = { "left", "right", "top", "bottom" };
        int[] sides = { SWT.LEFT, SWT.RIGHT, SWT.TOP, SWT.BOTTOM };
        for (int i = 0; i < sides.length; i++) {
            if (sides[i] == side) {
                collapseItem.setToolTipText("Collapse to the " + names[i]);
            }
        }
    }

    @Override
    void setCanInteract(boolean canInteract) {
        // Only Run follows canInteract; the collapse button stays usable.
        runItem.setEnabled(canInteract);
    }

    @Override
    void setTitle(String title) {
        titleLabel.setText(title);
    }
}
