/*
 * Dialog that asks how to copy or duplicate one collection. A header panel shows source and
 * target, a combo picks the collection copy mode, and a stacked row below swaps between a document
 * copy mode combo and a new target name field. Callers construct it with a CopyOperation and
 * defaults and call setCollections before opening it, because updateLabels already runs while the
 * dialog area is built and would otherwise print null names. okPressed snapshots the widget values
 * into fields that the getters return after the dialog closes, while the validator checkbox writes
 * its field straight away through its listener.
 */
package app.utils.export;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.Connection;
import t3.utils.gui.ChoiceCombo;
import t3.utils.gui.GridLayouts;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

public class CopyCollectionDialog extends BaseDialog {
    private Composite warningPanel;
    private Label sourceLabel;
    private Label targetLabel;
    private ChoiceCombo documentCopyModeCombo;

    private String sourceServerName;
    private String sourceServerTooltip;
    private String sourceDatabaseName;
    private String sourceCollectionName;
    private String targetServerName;
    private String targetServerTooltip;
    private String targetDatabaseName;
    /**
     * Fallback target name shown in the labels whenever newTargetName is empty; set only by
     * setCollections.
     */
    private String defaultTargetCollectionName = null;
    /**
     * Holds the name shown for CREATE_NEW_TARGET; the copy mode consumer empties it for APPEND and
     * REPLACE_TARGET so the labels fall back to defaultTargetCollectionName.
     */
    private Optional newTargetName = Optional.empty();

    /**
     * Starts as the operation's default; setCopyMode can change it before the dialog is built, and
     * createCopyModePanel resets it to the default when the operation does not offer it.
     */
    private CopyMode copyMode;
    private DocumentCopyMode documentCopyMode = DocumentCopyMode.OVERWRITE_EXISTING;
    /**
     * Initial text of the name field and the text restored in APPEND mode; okPressed overwrites it
     * with whatever the field holds.
     */
    private String targetCollectionName = "";
    private  boolean showApplyToAll;
    private String applyToAllLabel = "Apply to all remaining name clashes";
    private final CopyOperation copyOperation;
    /**
     * Assigned only in okPressed from the checkbox, so it stays false when showApplyToAll is off
     * or the dialog is cancelled.
     */
    private boolean applyToAll = false;
    /**
     * Package-visible so listeners can write them; CopyValidatorListener assigns copyValidator
     * from its checkbox on each click.
     */
    boolean copyIndexes, copyValidator;

    private StackLayout labelStackLayout = null;
    private StackLayout controlStackLayout = null;
    private Label documentCopyModeLabel = null;
    private ChoiceCombo copyModeCombo = null;
    private Label newTargetNameLabel;
    private Text newTargetNameText;
    private Button applyToAllButton = null;
    private Label targetExistsLabel;
    /**
     * Bold copy of the label font made in createWarningPanel and disposed together with that
     * label.
     */
    private Font warningFont = null;
    /**
     * Null until createButtonsForButtonBar runs; the name field's modify listener tests it because
     * text is set on the field before the button bar exists.
     */
    private Button okButton = null;

    public CopyCollectionDialog(Shell onShell, String targetName, boolean showApplyToAll, boolean copyIndexes, boolean copyValidator, CopyOperation copyOperation) {
        super(onShell);
        this.targetCollectionName = targetName;
        this.showApplyToAll = showApplyToAll;
        this.copyIndexes = copyIndexes;
        this.copyOperation = copyOperation;
        copyMode = copyOperation.defaultCopyMode;
        this.copyValidator = copyValidator;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        // The title depends only on the operation: DUPLICATE gives "Duplicate Collection", every
        // other value "Copy Collection".
        newShell.setText(copyOperation == CopyOperation.DUPLICATE ? "Duplicate Collection" : "Copy Collection");
    }

    public void setCopyMode(CopyMode copyMode) {
        this.copyMode = copyMode;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = new Composite(parent, SWT.NONE);
        dialogArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(500, 150).create());
        dialogArea.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).margins(10, 10).spacing(10, 10).create());

        // Order matters: the warning panel's labels must exist before createCopyModePanel runs its
        // consumer, which calls updateLabels.
        createWarningPanel(dialogArea);
        createCopyModePanel(dialogArea);

        Button copyIndexesButton = new Button(dialogArea, SWT.CHECK);
        copyIndexesButton.setText("Copy indexes from the source collection");
        copyIndexesButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        copyIndexesButton.setSelection(copyIndexes);
        copyIndexesButton.addSelectionListener(new CopyIndexesListener(this, copyIndexesButton));

        Button copyValidatorButton = new Button(dialogArea, SWT.CHECK);
        copyValidatorButton.setText("Copy document validator from the source collection");
        copyValidatorButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // Enabled only when copyValidator was passed as true, so a false start leaves the box
        // disabled and unchecked and the value cannot be switched on here.
        copyValidatorButton.setEnabled(copyValidator);
        copyValidatorButton.setSelection(copyValidator);
        copyValidatorButton.addSelectionListener(new CopyValidatorListener(this, copyValidatorButton));

        return dialogArea;
    }



    protected void createWarningPanel(Composite dialogArea) {
        warningPanel = new Composite(dialogArea, SWT.NONE);
        warningPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create());
        warningPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).create());

        targetExistsLabel = new Label(warningPanel, SWT.NONE);
        targetExistsLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
        targetExistsLabel.setText("Target collection already exists");

        // SWT fonts must be disposed explicitly, so a bold font is built from the label's first
        // font data and freed by a dispose listener on the label; with no font data the label
        // keeps its normal font.
        FontData[] fd = targetExistsLabel.getFont().getFontData();
        if (fd.length > 0) {
            warningFont = new Font(Display.getDefault(), fd[0].getName(), fd[0].getHeight(), SWT.BOLD);
            targetExistsLabel.setFont(warningFont);
            targetExistsLabel.addDisposeListener(e -> warningFont.dispose());
        }

        Composite copyInfoArea = new Composite(warningPanel, SWT.NONE);
        copyInfoArea.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).indent(0, 5).create());
        copyInfoArea.setLayout(GridLayouts.withColumns(2));

        Label sourceCollectionTitle = new Label(copyInfoArea, SWT.NONE);
        sourceCollectionTitle.setText("Source Collection:");
        sourceLabel = new Label(copyInfoArea, SWT.NONE);
        sourceLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

        Label targetCollectionTitle = new Label(copyInfoArea, SWT.NONE);
        // DUPLICATE shows only the target database, since no target collection name is chosen in
        // that case.
        targetCollectionTitle.setText(copyOperation == CopyOperation.DUPLICATE ? "Target Database:" : "Target Collection:");
        targetLabel = new Label(copyInfoArea, SWT.NONE);
        targetLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
    }

    private void createCopyModePanel(Composite parent) {
        Composite optionsParent = new Composite(parent, SWT.NONE);
        optionsParent.setLayout(GridLayouts.withColumns(2));
        optionsParent.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Label targetNameLabel = new Label(optionsParent, SWT.NONE);
        targetNameLabel.setText("New Target Collection Name:");
        targetNameLabel.setVisible(false);
        // Invisible but not excluded from the grid, so GridLayout still widens column one to fit
        // this text while the zero height hint keeps the row flat.
        targetNameLabel.setLayoutData(GridDataBuilder.swtDefaults().hint(-1, 0).create());

        Label t = new Label(optionsParent, SWT.NONE);
        t.setVisible(false);
        t.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).hint(-1, 0).create());

        Label copyModeLabel = new Label(optionsParent, SWT.NONE);
        copyModeLabel.setText("Collections Copy Mode:");

        List offeredModes = copyOperation.offeredCopyModes;
        // Keeps the combo from starting on a value missing from its list, e.g. a mode passed to
        // setCopyMode that this operation does not offer.
        if (!offeredModes.contains(copyMode)) {
            copyMode = copyOperation.defaultCopyMode;
        }
        copyModeCombo = new ChoiceCombo<>(optionsParent, offeredModes, copyMode, CopyMode::toLongDescription);
        copyModeCombo.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        Composite labelComp = new Composite(optionsParent, SWT.NONE);
        labelComp.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        Composite ctrlComp = new Composite(optionsParent, SWT.NONE);
        ctrlComp.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        // One stack layout per column shows a single label and a single control at a time; the
        // consumer below always sets their top controls as a pair.
        labelStackLayout = new StackLayout();
        controlStackLayout = new StackLayout();
        labelComp.setLayout(labelStackLayout);
        ctrlComp.setLayout(controlStackLayout);

        documentCopyModeLabel = new Label(labelComp, SWT.NONE);
        documentCopyModeLabel.setText("Documents Copy Mode:");
        // Offers these five document copy modes in this order, starting on documentCopyMode, which
        // is OVERWRITE_EXISTING unless changed.
        documentCopyModeCombo = new ChoiceCombo<>(ctrlComp, Lists.newArrayList(DocumentCopyMode.OVERWRITE_EXISTING,
                DocumentCopyMode.ALWAYS_INSERT_WITH_NEW_ID, DocumentCopyMode.INSERT_WITH_NEW_ID_ON_CLASH,
                DocumentCopyMode.SKIP, DocumentCopyMode.ABORT), documentCopyMode, DocumentCopyMode::toLongDescription);

        newTargetNameLabel = new Label(labelComp, SWT.NONE);
        newTargetNameLabel.setText("New Target Collection Name:");
        newTargetNameText = (Text) WidgetFactory.TEXT.create(ctrlComp);
        // While typing, OK is disabled when the text equals the source collection name exactly,
        // e.g. typing orders while copying orders; the header then shows the typed name.
        newTargetNameText.addModifyListener(event -> {
            if (okButton != null) {
                okButton.setEnabled(!newTargetNameText.getText().equals(sourceCollectionName));
                newTargetName = Optional.of(newTargetNameText.getText());
                updateLabels();
            }
        });
        // Setting the text fires the modify listener, which does nothing yet because okButton is
        // still null, so newTargetName is assigned directly on the next step.
        newTargetNameText.setText(targetCollectionName);
        newTargetName = Optional.of(targetCollectionName);

        // Shows either the document copy mode or the new target name row, depending on the selected copy mode
        Consumer consumer = (Consumer<CopyMode>) copyMode -> {
            // APPEND restores the initial name in the field and clears newTargetName, so the
            // header shows the default target name.
            if (copyMode == CopyMode.APPEND) {
                labelStackLayout.topControl = documentCopyModeLabel;
                controlStackLayout.topControl = documentCopyModeCombo;
                newTargetNameText.setText(targetCollectionName);
                newTargetName = Optional.empty();
                updateLabels();
            } else if (copyMode == CopyMode.CREATE_NEW_TARGET) {
                labelStackLayout.topControl = newTargetNameLabel;
                controlStackLayout.topControl = newTargetNameText;
                newTargetNameText.setFocus();
                newTargetName = Optional.of(targetCollectionName);
                updateLabels();
            } else if (copyMode == CopyMode.REPLACE_TARGET) {
                newTargetName = Optional.empty();
                labelStackLayout.topControl = null;
                controlStackLayout.topControl = null;
                updateLabels();
            } else {
                labelStackLayout.topControl = null;
                controlStackLayout.topControl = null;
            }

            // Changing topControl alone does not move widgets, so the whole dialog area is laid
            // out again.
            optionsParent.getParent().layout(true, true);
        };

        copyModeCombo.onSelectionChanged(consumer);

        // Runs once for the starting mode so the stacks and labels match the combo before the
        // dialog is shown.
        consumer.accept(this.copyMode);
    }

    public void setCollections(Connection sourceServer, String sourceDatabase, String sourceCollection,
                               Connection targetServer, String targetDatabase, String targetCollection) {
        // Keeps only names and tooltip texts, not the connections; targetCollection becomes the
        // fallback name used whenever newTargetName is empty.
        this.sourceServerName = sourceServer.getDatabase().getName();
        this.sourceServerTooltip = sourceServer.getTooltipText();
        this.sourceDatabaseName = sourceDatabase;
        this.sourceCollectionName = sourceCollection;
        this.targetServerName = targetServer.getDatabase().getName();
        this.targetServerTooltip = targetServer.getTooltipText();
        this.targetDatabaseName = targetDatabase;
        this.defaultTargetCollectionName = targetCollection;
    }

    @Override
    protected void updateLabels() {
        if (copyOperation == CopyOperation.DUPLICATE) {
            targetExistsLabel.setText("Duplicating '" + sourceCollectionName + "'");
        } else {
            // Example: source orders with typed name orders_copy gives "Copying 'orders' into
            // 'orders_copy'".
            targetExistsLabel.setText("Copying '" + sourceCollectionName + "' into '" + newTargetName.orElse(defaultTargetCollectionName) + "'");
        }

        // Example: database shop, collection orders, source connection database named local gives
        // "shop.orders @ local".
        sourceLabel.setText(sourceDatabaseName + "." + sourceCollectionName + " @ " + sourceServerName);
        sourceLabel.setToolTipText(sourceServerTooltip);

        if (copyOperation != CopyOperation.DUPLICATE) {
            targetLabel.setText(targetDatabaseName + "." + newTargetName.orElse(defaultTargetCollectionName) + " @ " + targetServerName);
            targetLabel.setToolTipText(targetServerTooltip);
        } else {
            targetLabel.setText(targetDatabaseName +  " @ " + targetServerName);
            targetLabel.setToolTipText(targetServerTooltip);
        }

        warningPanel.layout(true, true);
    }

    protected String getApplyToAllLabel() {
        return applyToAllLabel;
    }

    /**
     * Returns the value just assigned; it must be set before the button bar is built, since the
     * checkbox reads the label only when it is created.
     */
    public String setApplyToAllLabel(String applyToAllLabel) {
        return this.applyToAllLabel = applyToAllLabel;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if(showApplyToAll){
            // JFace adds one column per created button, so two extra columns are made here for the
            // checkbox and a grabbing spacer label that pushes OK and Cancel to the right; unequal
            // column widths let the checkbox keep its text width.
            GridLayout gl = (GridLayout) parent.getLayout();
            gl.numColumns += 2;
            gl.makeColumnsEqualWidth = false;

            applyToAllButton = new Button(parent, SWT.CHECK);
            applyToAllButton.setText(getApplyToAllLabel());
            new Label(parent, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true,false).create());
        }
        // Kept so the name field's listener can enable or disable it.
        okButton = createButton(parent, IDialogConstants.OK_ID, copyOperation != CopyOperation.DUPLICATE ? "Copy Collection" : "Duplicate Collection", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        if(showApplyToAll){
            // With the checkbox present the bar is stretched to the full dialog width instead of
            // hugging the right edge, giving the spacer room to grab.
            Control control = super.createButtonBar(parent);
            control.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL,SWT.CENTER).grab(true,false).create());
            return control;
        } else
            return super.createButtonBar(parent);
    }


    @Override
    protected void okPressed() {
        // Widgets are disposed once the dialog closes, so their values are copied here before
        // super.okPressed closes it; the name is read in every mode, so in APPEND it is the
        // restored initial name.
        copyMode = (CopyMode) copyModeCombo.getSelectedValue();
        documentCopyMode = (DocumentCopyMode) documentCopyModeCombo.getSelectedValue();
        targetCollectionName = newTargetNameText.getText();

        // Without the checkbox applyToAll keeps its false default.
        if(applyToAllButton != null)
            applyToAll = applyToAllButton.getSelection();

        super.okPressed();
    }

    public DocumentCopyMode getDocumentCopyMode() {
        return documentCopyMode;
    }

    public CopyMode getCopyMode() {
        return copyMode;
    }

    public String getTargetCollectionName() {
        return targetCollectionName;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    public boolean isCopyIndexes() {
        return copyIndexes;
    }

    public boolean isCopyValidator() {
        return copyValidator;
    }
}
