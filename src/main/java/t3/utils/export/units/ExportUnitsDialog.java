/*
 * Shows one tree entry and one tab per export unit, keeps the tree and tab selections in step, and
 * writes each edit of format, target, clipboard, copy mode or delimiter straight into that unit's
 * ExportUnit. Each target or format edit calls update, which marks units that share a target,
 * refreshes the status labels and tree, and enables Export only when every node is configured. On
 * Export, okPressed stores the ticked fields in each unit's settings, confirmTargets asks about
 * files that exist, and the static start runs each unit on its own thread as an Operation. Units
 * of the SQL table format open the SQL export instead.
 */
package t3.utils.export.units;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.export.dialog.FieldSelectionPanel;
import app.utils.Clipboards;
import app.utils.NamedThread;
import app.utils.export.DocumentCopyMode;
import app.utils.export.ExportFormat;
import app.utils.export.ExportSettings;
import app.utils.export.RenameTargetDialog;
import app.utils.tree.Operations;
import t3.eldanex.gui.mapping.ExportContext;
import t3.utils.export.settings.ExportSettingsDialog;
import t3.utils.export.settings.ExportTreeNode;
import t3.utils.export.settings.TargetPicker;
import t3.utils.gui.ChoiceCombo;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.tree.Operation;

/**
 * The export: a list of export units (one per chosen source) beside a tab per unit, where its
 * format, target and fields are chosen. "Export" runs every unit as an operation of the main
 * window; "Export Settings..." edits the general settings.
 */
public class ExportUnitsDialog extends BaseDialog {

    /**
     * Offsetting from CLIENT_ID keeps this id apart from the standard JFace ids, so buttonPressed
     * can tell the settings button from OK and Cancel.
     */
    private static final int SETTINGS_ID = IDialogConstants.CLIENT_ID + 1;

    /**
     * A node's index equals its position here, because the constructor passes nodes.size() before
     * adding it; labels, tab titles and the "Unit n" status rely on that.
     */
    private final List<ExportTreeNode> nodes = new ArrayList<>();
    /**
     * Filled per node by createUnitPanel; okPressed reads it for every node, so the dialog area
     * must have been built first.
     */
    private final Map<ExportTreeNode, FieldSelectionPanel> fieldPanels = new HashMap<>();
    /**
     * update skips nodes with no label here, as when it runs while the panels are still being
     * built.
     */
    private final Map<ExportTreeNode, Label> statusLabels = new HashMap<>();
    /**
     * The field names sampled when the panel was built; okPressed compares the ticked list against
     * them.
     */
    private final Map<ExportTreeNode, List<String>> sampledFields = new HashMap<>();
    private final Operations operations;
    /**
     * Replaced whenever the settings dialog is confirmed.
     */
    private ExportSettings settings;
    private TreeViewer viewer;
    private CTabFolder folder;

    public ExportUnitsDialog(Shell shell, List<ExportUnit> units, ExportSettings settings, Operations operations) {
        super(shell, "ExportUnitsDialog", true);
        for (ExportUnit unit : units) {
            nodes.add(new ExportTreeNode(nodes.size(), unit));
        }
        this.settings = settings;
        this.operations = operations;
        setDefaultSize(900, 600);
    }

    public List<ExportTreeNode> getNodes() {
        return nodes;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Export Data");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        SashForm sash = new SashForm(area, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer = new TreeViewer(sash, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return nodes.toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                return parent instanceof ExportTreeNode node && node.hasDetails() ? node.getChildren().toArray() : new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return element instanceof TargetPicker picker ? picker.getParent() : null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return element instanceof ExportTreeNode node && node.hasDetails();
            }
        });
        viewer.setLabelProvider(new StyledCellLabelProvider() {
            @Override
            public void update(ViewerCell cell) {
                // The number is added before the string is joined, so index 0 gives "1. ", then
                // the title, two spaces and the error message in decoration style; other elements
                // show their toString in qualifier style.
                StyledString text = cell.getElement() instanceof ExportTreeNode node
                        ? new StyledString(node.getIndex() + 1 + ". ").append(node.getStyledTitle()).append("  ")
                                .append(node.getStyledErrorMessage().getString(), StyledString.DECORATIONS_STYLER)
                        : new StyledString(cell.getElement().toString(), StyledString.QUALIFIER_STYLER);
                cell.setText(text.getString());
                cell.setStyleRanges(text.getStyleRanges());
                super.update(cell);
            }

            @Override
            public String getToolTipText(Object element) {
                // Tool tips only show because ColumnViewerToolTipSupport is enabled below.
                return element instanceof ExportTreeNode node ? node.getTooltip() : null;
            }
        });
        ColumnViewerToolTipSupport.enableFor(viewer);
        folder = new CTabFolder(sash, SWT.BORDER | SWT.TOP);
        // One tab per node, in list order; the node keeps its tab item so the two selection
        // listeners can map between tree and tabs.
        for (ExportTreeNode node : nodes) {
            CTabItem item = new CTabItem(folder, SWT.NONE);
            item.setText(node.getIndex() + 1 + ". " + node.getPath());
            item.setControl(createUnitPanel(folder, node));
            node.setTabItem(item);
        }
        // The tree takes a third of the width and the tabs two thirds.
        sash.setWeights(1, 2);
        viewer.setInput(nodes);
        viewer.expandAll();
        viewer.addSelectionChangedListener(e -> {
            Object selected = e.getStructuredSelection().getFirstElement();
            // A TargetPicker child selects its parent node's tab; any other element is cast to a
            // node, and an empty selection gives null and changes nothing.
            ExportTreeNode node = selected instanceof TargetPicker picker ? picker.getParent() : (ExportTreeNode) selected;
            if (node != null) {
                folder.setSelection(node.getTabItem());
            }
        });
        // Programmatic setSelection on SWT widgets sends no Selection event, so this listener and
        // the tree's do not call each other in a loop.
        folder.addListener(SWT.Selection, e -> nodes.stream().filter(n -> n.getTabItem() == folder.getSelection()).findFirst()
                .ifPresent(n -> viewer.setSelection(new StructuredSelection(n))));
        // With no units, no tab or tree entry is selected.
        if (!nodes.isEmpty()) {
            folder.setSelection(0);
            viewer.setSelection(new StructuredSelection(nodes.get(0)));
        }
        return area;
    }

    private Composite createUnitPanel(Composite parent, ExportTreeNode node) {
        ExportUnit unit = node.getExportUnit();
        Composite panel = new Composite(parent, SWT.NONE);
        // Three columns: a caption, the field, and a third cell used by Browse; the empty labels
        // below fill the caption cell so later widgets line up.
        panel.setLayout(new GridLayout(3, false));
        Label source = new Label(panel, SWT.WRAP);
        source.setText(node.getDescription() + (node.hasDetails() ? "\n" + unit.getConnectionInfo().getDetails() : ""));
        source.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

        new Label(panel, SWT.NONE).setText("Format:");
        Combo formats = new Combo(panel, SWT.READ_ONLY);
        for (ExportFormat format : ExportFormat.values()) {
            formats.add(format.toString());
        }
        // The index equals the enum ordinal because items were added in values() order; the format
        // listener maps back the same way.
        formats.select(unit.getFormat().ordinal());
        formats.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        new Label(panel, SWT.NONE).setText("Target:");
        Composite targetKinds = new Composite(panel, SWT.NONE);
        targetKinds.setLayout(new GridLayout(2, false));
        targetKinds.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Button file = new Button(targetKinds, SWT.RADIO);
        file.setText("File");
        file.setSelection(true);
        Button clipboard = new Button(targetKinds, SWT.RADIO);
        clipboard.setText("Clipboard");
        new Label(panel, SWT.NONE);
        Text target = new Text(panel, SWT.BORDER);
        target.setText(unit.getTarget());
        target.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button browse = new Button(panel, SWT.PUSH);
        browse.setText("Browse...");
        new Label(panel, SWT.NONE);
        Label hint = new Label(panel, SWT.WRAP);
        hint.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

        new Label(panel, SWT.NONE).setText("Taken _id:");
        ChoiceCombo<DocumentCopyMode> copyMode = ChoiceCombo.forEnum(panel, DocumentCopyMode.class, unit.getDocumentCopyMode(),
                DocumentCopyMode::toLongDescription);
        copyMode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        copyMode.onSelectionChanged(unit::setDocumentCopyMode);

        new Label(panel, SWT.NONE).setText("CSV delimiter:");
        Text delimiter = new Text(panel, SWT.BORDER);
        // One character at most; clearing the field leaves the previous delimiter in the settings,
        // since the listener ignores empty text.
        delimiter.setTextLimit(1);
        delimiter.setText(String.valueOf(unit.getSettings().delimiter));
        delimiter.setLayoutData(new GridData(30, SWT.DEFAULT));
        delimiter.addModifyListener(e -> {
            if (!delimiter.getText().isEmpty()) {
                unit.getSettings().delimiter = delimiter.getText().charAt(0);
            }
        });
        new Label(panel, SWT.NONE);

        Composite fields = new Composite(panel, SWT.NONE);
        fields.setLayout(new GridLayout());
        fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        sampledFields.put(node, unit.sampleFieldNames(100));
        fieldPanels.put(node, new FieldSelectionPanel(fields, sampledFields.get(node)));

        Label status = new Label(panel, SWT.WRAP);
        status.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
        statusLabels.put(node, status);

        // Recomputes which widgets apply to the current format. For example, COLLECTION enables
        // the copy mode, disables the delimiter and Browse, and keeps the target editable unless
        // the clipboard is chosen; SQL_LIVE_TABLE disables both target and Browse. A format that
        // does not write text forces File and clears the unit's clipboard flag.
        Runnable formatChanged = () -> {
            ExportFormat format = unit.getFormat();
            boolean text = unit.writesText();
            clipboard.setEnabled(text);
            if (!text) {
                clipboard.setSelection(false);
                file.setSelection(true);
                unit.setClipboard(false);
            }
            target.setEnabled(!unit.isClipboard() && format != ExportFormat.SQL_LIVE_TABLE);
            browse.setEnabled(target.isEnabled() && format != ExportFormat.COLLECTION);
            copyMode.setEnabled(format == ExportFormat.COLLECTION);
            delimiter.setEnabled(format == ExportFormat.CSV);
            hint.setText(format == ExportFormat.COLLECTION ? "The target collection, as database.collection, on the same connection."
                    : format == ExportFormat.SQL_LIVE_TABLE ? "Export opens the SQL export of the collection."
                    : "The path may hold ${date}, ${time} and ${datetime}, filled in when the export runs."
                            + (unit.writesText() && unit.getConnectionInfo() instanceof t3.utils.export.sources.MultiConnectionInfo
                                    ? " Each collection gets a file of its own: the path, a dot and the collection's name." : "")
                            + (format == ExportFormat.BSON_FOLDER ? " The dump tool writes into this folder." : ""));
            // Ends with update so the statuses and the Export button follow the new state.
            update();
        };
        formats.addListener(SWT.Selection, e -> {
            unit.setFormat(ExportFormat.values()[formats.getSelectionIndex()]);
            // The field is reloaded from the unit after the format changes; setText fires the
            // modify listener, which writes the text back and calls update.
            target.setText(unit.getTarget());
            formatChanged.run();
        });
        target.addModifyListener(e -> {
            unit.setTarget(target.getText());
            update();
        });
        // A radio button also gets Selection when it is deselected, so clicking File fires this
        // with getSelection() false and turns the clipboard off.
        clipboard.addListener(SWT.Selection, e -> {
            unit.setClipboard(clipboard.getSelection());
            formatChanged.run();
        });
        browse.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            dialog.setFileName(target.getText());
            // Cancelling returns null and leaves the target alone; a chosen path goes through
            // setText, so the modify listener stores it and calls update.
            String path = dialog.open();
            if (path != null) {
                target.setText(path);
            }
        });
        // Run once so the initial enabled states and hint match the unit's format.
        formatChanged.run();
        return panel;
    }

    /** Marks units that write the same target as another, and shows each unit's status. */
    private void update() {
        // Keyed by the BSON flag plus the target, for example "false/tmp/a.json", so a BSON unit
        // and a text unit on the same path do not count as a clash. putIfAbsent returns null for
        // the first unit on a key, which keeps it unmarked, and returns the first node for each
        // later one. Every unit is reset to null first so a clash that no longer exists
        // disappears. Only valid, non-clipboard, non-SQL-table units compete.
        Map<String, ExportTreeNode> targets = new HashMap<>();
        for (ExportTreeNode node : nodes) {
            ExportUnit unit = node.getExportUnit();
            unit.setSameTargetAs(null);
            if (unit.getTargetStatus().isValid() && !unit.isClipboard() && unit.getFormat() != ExportFormat.SQL_LIVE_TABLE) {
                ExportTreeNode first = targets.putIfAbsent(unit.getFormat().isBson + unit.getTarget(), node);
                unit.setSameTargetAs(first);
            }
        }
        for (ExportTreeNode node : nodes) {
            Label status = statusLabels.get(node);
            if (status != null && !status.isDisposed()) {
                TargetStatus targetStatus = node.getExportUnit().getTargetStatus();
                // The delegate's index is shown one-based, so a clash with the node at index 0
                // reads "Unit 1 writes the same target."
                status.setText(targetStatus.isDelegated() ? "Unit " + (((ExportTreeNode) targetStatus.getDelegate()).getIndex() + 1)
                        + " writes the same target." : targetStatus.isValid() ? "Writes to: " + node.getErrorMessage() : node.getErrorMessage());
            }
        }
        if (viewer != null && !viewer.getControl().isDisposed()) {
            viewer.refresh(true);
        }
        // JFace builds the dialog area before the button bar, so while the panels are being built
        // there is no OK button yet; createButtonsForButtonBar calls update again once it exists.
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null) {
            ok.setEnabled(nodes.stream().allMatch(ExportTreeNode::isConfigured));
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, SETTINGS_ID, "Export Settings...", false);
        createButton(parent, IDialogConstants.OK_ID, "Export", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        update();
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == SETTINGS_ID) {
            ExportSettingsDialog dialog = new ExportSettingsDialog(getShell(), settings, false);
            if (dialog.open() == Window.OK) {
                settings = dialog.collectSettings();
                // Only the cursor-timeout choice is copied into each unit's own settings; the rest
                // stays in this dialog's settings field.
                nodes.forEach(n -> n.getExportUnit().getSettings().noCursorTimeout = settings.disableCursorTimeout);
            }
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        // Fields are written first, even when confirmTargets is then cancelled and the dialog
        // stays open.
        for (ExportTreeNode node : nodes) {
            // all fields as sampled: whole documents, with fields the sample did not show (CSV keeps the columns)
            List<String> ticked = new ArrayList<>(fieldPanels.get(node).getTickedFields());
            // Lists compare in order: sampled [a, b, c] with all ticked gives an empty list (whole
            // documents) for JSON, but CSV keeps [a, b, c] as its columns.
            boolean whole = ticked.equals(sampledFields.get(node)) && node.getExportUnit().getFormat() != ExportFormat.CSV;
            node.getExportUnit().getSettings().fields = whole ? new ArrayList<>() : ticked;
        }
        if (!confirmTargets()) {
            return;
        }
        Display display = getShell().getDisplay();
        // start returns at once, because the work runs on threads, so all units are started before
        // the dialog closes.
        for (ExportTreeNode node : nodes) {
            start(node.getExportUnit(), operations, getShell(), display);
        }
        super.okPressed();
    }

    /**
     * Asks for another name of each target file that exists (keeping the name overwrites it);
     * false when the user cancels.
     */
    private boolean confirmTargets() {
        // Only text units writing to a file for a single collection are checked. Once the user
        // ticks apply to all, the loop stops and the remaining clashing targets keep their names.
        // The apply-to-all choice is offered only when more than one file clashes.
        boolean overwriteAll = false;
        List<ExportUnit> clashing = new ArrayList<>();
        for (ExportTreeNode node : nodes) {
            ExportUnit unit = node.getExportUnit();
            if (unit.writesText() && !unit.isClipboard() && unit.getCollections().size() == 1 && Files.exists(unit.fileOf(unit.getCollections().get(0)))) {
                clashing.add(unit);
            }
        }
        for (ExportUnit unit : clashing) {
            if (overwriteAll) {
                break;
            }
            RenameTargetDialog dialog = new RenameTargetDialog(getShell(), "Target Exists",
                    "The file exists already. Keep its name to overwrite it, or enter another:", unit.getTarget(),
                    name -> validPath(name), clashing.size() > 1);
            if (dialog.open() != Window.OK) {
                return false;
            }
            unit.setTarget(dialog.getName());
            overwriteAll = dialog.isApplyToAll();
        }
        return true;
    }

    private static Optional<String> validPath(String name) {
        // An empty Optional means the name is accepted; "out.json" is relative and returns the
        // message, and a path the platform rejects returns the exception's message.
        try {
            return Path.of(name).isAbsolute() ? Optional.empty() : Optional.of("The path must be absolute");
        } catch (InvalidPathException e) {
            return Optional.of(e.getMessage());
        }
    }

    /**
     * Runs the unit in the background as an operation of the model; a unit of the SQL table
     * format opens the SQL export of its collection instead.
     */
    public static Operation start(ExportUnit unit, Operations operations, Shell shell, Display display) {
        if (unit.getFormat() == ExportFormat.SQL_LIVE_TABLE) {
            new ExportContext(shell, unit.getConnection().getDatabase(unit.getConnectionInfo().firstLevel())
                    .getCollection(unit.getConnectionInfo().secondLevel())).open();
            return null;
        }
        Operation operation = operations.start(unit.getDescriptor().getDescriptionTitle() + ": " + unit.getConnectionInfo().getPath());
        Thread thread = new NamedThread(() -> {
            try {
                String text = unit.run(operation);
                if (text != null) {
                    display.asyncExec(() -> Clipboards.copyText(text));
                    operation.addMessage("Copied to the clipboard");
                }
                operation.finish();
            } catch (Exception e) {
                operation.fail("Export failed", e);
            }
        }, "Export " + unit.getConnectionInfo().getPath());
        operation.setCancelHandler(thread::interrupt);
        thread.start();
        return operation;
    }
}
