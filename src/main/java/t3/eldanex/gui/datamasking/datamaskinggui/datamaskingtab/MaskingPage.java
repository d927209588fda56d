/*
 * Builds the data masking tab of a collection and holds its state. The constructor reads the saved
 * state (connection, names, target, field tree, maskings) and getState writes the same keys back,
 * so a saved tab reopens as it was. Sample documents read from the source feed three things: the
 * field tree, the value types of new maskings and the preview. Writing the masked copy runs as a
 * background MaskingRun. The run reports progress through this page as a UI executor, and the
 * field tree stays read-only and the buttons are re-evaluated until the run's UI task ends it.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.mongodb.client.MongoCollection;

import app.utils.BundleInfo;
import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners.MaskingListener;
import t3.eldanex.gui.fieldtree.FieldPair;
import t3.eldanex.gui.fieldtree.FieldTreeController;
import t3.eldanex.gui.fieldtree.SchemaPanel;
import t3.eldanex.gui.fieldtree.TransformationList;
import t3.eldanex.gui.fieldtree.nodes.FieldNode;
import t3.eldanex.gui.fieldtree.nodes.TransformationNode;
import t3.eldanex.gui.fieldtree.nodes.TreeNode;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabFolderEx;
import t3.utils.aq.tabs.TabManager;
import t3.utils.concurrent.tasks.TaskRunner;
import t3.utils.concurrent.tasks.UiTask;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.json.DocumentConverter;
import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;
import utils.document.FieldType;

/**
 * The data masking tab of a collection: its fields as the field tree shapes them (left), the
 * maskings of fields with a preview of masked sample documents (right), and writing the masked
 * copy into a target collection. Saved and restored with the tabs.
 */
public class MaskingPage extends MaskingTabHolder implements UiExecutor {

    /**
     * The number of source documents read as samples; the preview masks only the first
     * PREVIEW_SIZE of them.
     */
    static final int SAMPLE_SIZE = 100;
    static final int PREVIEW_SIZE = 5;

    final Connection connection;
    final String databaseName;
    final String collectionName;
    final SchemaPanel schema;
    private final MaskingToolbar toolbar;
    private final StyledText preview;
    private final Label status;
    /**
     * Replaced whenever the schema panel reloads its fields, so typesAt and preview always use the
     * latest read.
     */
    private List<Document> samples;
    /**
     * True from the start of writeMaskedCopy until its UI task runs.
     */
    private boolean running;

    MaskingPage(DataMaskingTabPlugin state, ParamBundle bundle) {
        super((Composite) bundle.get("parent"));
        Object id = state.get("connectionId");
        connection = id == null ? null
                : AppWindow.getInstance().getConnectionStore().findConnection(UUID.fromString((String) id), true);
        if (connection == null) {
            // The half-built composite is disposed before throwing, so it does not stay in the
            // parent folder.
            dispose();
            throw new IllegalStateException("The connection of the masking tab is no longer available");
        }
        databaseName = (String) state.get("databaseName");
        collectionName = (String) state.get("collectionName");
        setTooltip("Data masking of " + databaseName + "." + collectionName + " (" + connection.getName() + ")");
        setLayout(new GridLayout(1, false));

        // Left side: the schema panel; right side: the masking editor above the preview at 3:2.
        // The two sides split 2:3.
        SashForm sides = new SashForm(this, SWT.HORIZONTAL);
        schema = new SchemaPanel(sides);
        SashForm right = new SashForm(sides, SWT.VERTICAL);
        new MaskingEditorPanel(this, right);
        preview = new StyledText(right, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        preview.setText("Preview shows the first sample documents as they are and masked.");
        right.setWeights(3, 2);
        sides.setWeights(2, 3);
        toolbar = new MaskingToolbar(this, this);
        // The toolbar is created after the sash, so its composite is moved above it to appear at
        // the top of the one-column grid.
        toolbar.targetText.getParent().moveAbove(sides);
        sides.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Object target = state.get("target");
        // Without a saved target the name is the source's plus "_masked", e.g. "users" becomes
        // "users_masked".
        toolbar.targetText.setText(target == null ? collectionName + "_masked" : (String) target);
        // The listener is added after the initial setText, so restoring the name does not mark the
        // tab changed.
        toolbar.targetText.addModifyListener(e -> changed());
        // Samples are read before the field tree is built, since a tree with no saved form is
        // derived from them.
        samples = readSamples();
        TransformationNode fields = state.get("fields") instanceof Map
                ? TransformationList.fromMap((Map) state.get("fields")).getTransformations().get(0)
                : TransformationNode.fromSamples(connection.getId().toString(), databaseName, collectionName, samples);
        // Saved and derived trees both get the fresh samples.
        fields.setSamples(samples);
        // A reload ignores the old tree: it reads the samples again and derives a new tree from
        // them.
        schema.setLoader(old -> {
            samples = readSamples();
            return TransformationNode.fromSamples(connection.getId().toString(), databaseName, collectionName, samples);
        });
        FieldTreeController tree = schema.getFieldTree();
        tree.setChangeListener(this::changed);
        tree.setRenameListener((oldPath, newPath) -> {
            // The table is redrawn only when the model reports that a masking path was renamed.
            if (panel.model.renamed(oldPath, newPath)) {
                panel.viewer.refresh();
            }
        });
        schema.addSource(fields);
        // The panel is set by the MaskingEditorPanel constructor above, so saved maskings can be
        // loaded into its model here.
        if (state.get("maskings") instanceof List) {
            panel.model.load((List<?>) state.get("maskings"));
            panel.viewer.refresh();
        }
    }

    /**
     * Opens a masking tab for the collection, when the licence grants data masking (else the user
     * is told it does not).
     */
    public static MaskingPage open(AppWindow window, Connection connection, String databaseName, String collectionName) {
        DataMaskingTabPlugin state = new DataMaskingTabPlugin();
        // When the feature check fails, no tab is created and null is returned.
        if (!BundleInfo.checkFeature(window.getShellInstance(), state.getAppFeature())) {
            return null;
        }
        state.put("connectionId", connection.getId().toString());
        state.put("databaseName", databaseName);
        state.put("collectionName", collectionName);
        TabManager tabs = window.getActiveTabManager();
        TabFolderEx folder = tabs.getActiveFolder();
        ManagedTabItem item = tabs.addItemAtEnd(folder);
        item.setShowClose(true);
        // The bundle's "parent" entry is the folder that the constructor reads as its parent
        // composite.
        MaskingPage page = (MaskingPage) state.createReadyAware(new ParamBundle("parent", folder, "tabItem", item, "appWindow", window));
        item.setControl(page);
        item.setText("Masking " + collectionName);
        item.setToolTipText(page.getTooltip());
        tabs.selectItem(item);
        // The page is marked ready only after its tab item is set up and selected.
        page.markReady();
        return page;
    }

    private List<Document> readSamples() {
        // Reads the first SAMPLE_SIZE documents of the source with no filter.
        return collection(collectionName).find().limit(SAMPLE_SIZE).into(new ArrayList<>());
    }

    /**
     * Gives a collection of the same database by name, used for both the source and the target.
     */
    MongoCollection<Document> collection(String name) {
        return connection.getDatabase(databaseName).getCollection(name);
    }

    @Override
    public SettingsMap getState() {
        DataMaskingTabPlugin state = new DataMaskingTabPlugin();
        state.put("connectionId", connection.getId().toString());
        state.put("databaseName", databaseName);
        state.put("collectionName", collectionName);
        state.put("target", toolbar.targetText.getText());
        // The tree is saved as a one-element list, matching the first transformation the
        // constructor takes back.
        state.put("fields", new TransformationList(List.of(fields())).toMap());
        state.put("maskings", panel.model.toList());
        return state;
    }

    /** Something the tab saves changed. */
    void changed() {
        stateChanged();
    }

    boolean isRunning() {
        return running;
    }

    TransformationNode fields() {
        return schema.getFieldTree().getInput();
    }

    @Override
    public void execute(Runnable task) {
        // asyncExec runs the task later on the UI thread, and a tab closed in the meantime skips
        // it.
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                task.run();
            }
        });
    }

    void expandAll() {
        schema.getFieldTree().expandAll();
    }

    void collapseAll() {
        schema.getFieldTree().collapseAll();
    }

    void reload() {
        schema.getFieldTree().reloadFields();
    }

    /** The dotted paths of the fields the tree writes. */
    List<String> fieldPaths() {
        return fields().getFields(false).stream().map(DocumentNode::getName).collect(Collectors.toList());
    }

    /** The types of the values at the path in the sample documents, shaped by the field tree. */
    Set<FieldType> typesAt(String path) {
        // An EnumSet collapses repeated types, so a path holding ints in some samples and longs in
        // others gives {NUMBER_INT, NUMBER_LONG}.
        Set<FieldType> types = EnumSet.noneOf(FieldType.class);
        for (Document sample : samples) {
            // The field tree may turn one sample into several documents, and each of them is
            // searched.
            for (Document shaped : fields().transform(sample)) {
                DocumentNode node = DocumentConverter.fromDocument(shaped).resolve(path);
                // Documents without the path add no type.
                if (node != null) {
                    types.add(node.getType());
                }
            }
        }
        return types;
    }

    /** Adds a masking (shuffling, to be edited) for each field selected in the field tree. */
    void maskSelectedFields() {
        // Each selected field is expanded to its leaf descendants, and only leaves get a masking.
        for (TreeNode node : schema.getFieldTree().getSelectedFields()) {
            FieldNode field = (FieldNode) node;
            for (Object leaf : field.getDescendants()) {
                if (!((FieldNode) leaf).hasChildren()) {
                    add(((FieldNode) leaf).getPath());
                }
            }
        }
    }

    private void add(String path) {
        boolean exists = panel.model.items().stream().anyMatch(item -> item.getMasking().getPath().equals(path));
        // A path that already has a row is skipped, so selecting the same fields twice adds
        // nothing.
        if (exists) {
            return;
        }
        FieldMasking masking = new FieldMasking(path);
        for (FieldType type : typesAt(path)) {
            // One shuffling rule is set for each type the samples hold at the path.
            masking.setConfig(type, new RuleConfig(MaskingRule.SHUFFLING, "", false));
        }
        // A path with no value in any sample gets no row; otherwise the row is appended through
        // the controller, which selects it and marks the page changed.
        if (!masking.getConfigs().isEmpty()) {
            panel.controller.insert(panel.model.items().size(), new MaskingItem(masking));
        }
    }

    /** Shows the first sample documents as they are and as written, with the run's messages. */
    void preview() {
        List<FieldPair> pairs = new ArrayList<>();
        MaskingListener listener = new MaskingListener();
        // At most PREVIEW_SIZE samples; fewer samples than that are all used.
        List<Document> originals = samples.subList(0, Math.min(PREVIEW_SIZE, samples.size()));
        // The masked list holds, in order, the documents the field tree makes from each original.
        List<Document> masked = MaskingRun.mask(originals, fields(), panel.model.activeMaskings(), listener);
        int next = 0;
        for (Document original : originals) {
            // count is how many masked documents belong to this original, e.g. originals making 3
            // and 1 documents pair masked entries 0 to 2 with the first and entry 3 with the
            // second.
            int count = fields().transform(original).size();
            for (Document document : masked.subList(next, next + count)) {
                pairs.add(new FieldPair(DocumentConverter.fromDocument(original), DocumentConverter.fromDocument(document)));
            }
            next += count;
        }
        StringBuilder text = new StringBuilder();
        for (FieldPair pair : pairs) {
            text.append("Original:  ").append(json(pair.getFirst())).append('\n');
            text.append("Masked:    ").append(json(pair.getSecond())).append("\n\n");
        }
        // The run's messages follow the pairs, one per line.
        listener.getMessages().forEach(message -> text.append(message).append('\n'));
        preview.setText(text.toString());
    }

    private static String json(DocumentRoot root) {
        return DocumentConverter.toDocument(root).toJson(JsonWriterSettings.builder().build());
    }

    /** Writes the masked copy into the target collection, in the background. */
    void writeMaskedCopy() {
        String targetName = toolbar.targetText.getText().trim();
        // An empty name or the source's own name is refused, since the target is dropped and
        // filled below.
        if (targetName.isEmpty() || targetName.equals(collectionName)) {
            MessageBoxes.showError(getShell(), "Data masking", "Name a target collection other than the source.");
            return;
        }
        MongoCollection<Document> target = collection(targetName);
        // Only a target that already holds documents is confirmed and dropped; an empty one is
        // written into as it is.
        if (target.countDocuments() > 0) {
            if (!MessageBoxes.confirm(getShell(), "Data masking", "The collection " + targetName
                    + " already has documents. Replace them with the masked copy?")) {
                return;
            }
            target.drop();
        }
        // From here the field tree is read-only and the buttons are re-evaluated until the UI task
        // below ends the run.
        setRunning(true);
        status.setText("Writing the masked copy into " + databaseName + "." + targetName + " ...");
        MaskingListener listener = new MaskingListener();
        MaskingRun run = new MaskingRun(collection(collectionName), target, fields(), panel.model.activeMaskings(), listener,
                this, count -> status.setText("Writing the masked copy into " + targetName + ": " + count + " documents"));
        TaskRunner.execute(run, null, new UiTask() {
            @Override
            public void run() {
                // A tab closed during the run gets no update.
                if (isDisposed()) {
                    return;
                }
                setRunning(false);
                List<String> messages = listener.getMessages().stream().map(Object::toString).collect(Collectors.toList());
                // The status shows either the failure or the count written, with the number of
                // messages when there are any.
                status.setText(hasFailed() ? "Writing the masked copy failed: " + dialogTitle
                        : "Wrote " + run.getCount() + " masked documents into " + databaseName + "." + targetName
                                + (messages.isEmpty() ? "" : " (" + messages.size() + " messages below)"));
                if (!messages.isEmpty()) {
                    // The messages replace the preview text so they can be read after the run.
                    preview.setText(String.join("\n", messages));
                }
                // The database is refreshed in the main window so the new or replaced target
                // collection is shown.
                AppWindow.getInstance().refreshDatabase(connection, databaseName);
            }
        });
    }

    private void setRunning(boolean running) {
        this.running = running;
        schema.getFieldTree().setReadOnly(running);
        // The buttons are re-evaluated through the panel's updateButtons after the running flag
        // and the tree's read-only state change.
        panel.updateButtons();
    }
}
