/*
 * Shows a recorded action's documents in pages of 50 and scans which of them conflict with the
 * live collection. The user picks either one conflict mode for all documents or a mode for each
 * selected document. The constructor reads the last insertion and conflict modes from the shared
 * settings map. createDialogArea builds the mode controls and the pager, loads the documents
 * through DocumentsView.reload, shows the first page and applies the modes. Restore stays off
 * until the scan has produced the conflict set, and OK writes both modes back. The three
 * get...Selection methods then turn the choices into DocumentSelections for the caller.
 */
package app.jalnenia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.ResultDocumentsView;
import t3.history.errors.restore.RestoreException;
import t3.history.operation.RestoreOperation;
import t3.history.operation.RestoreOperationTask;
import t3.history.selection.DocumentSelection;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.state.SettingsMap;
import t3.utils.widgets.WidgetUtils;

/**
 * Asks how a recorded action is restored: its documents, 50 to a page, with the ones that conflict
 * with the live collection marked; for conflicting documents one choice for all (skip, overwrite,
 * insert as new) or a choice for each. The choices are kept in the history tab's state.
 */
class RestoreDialog extends Dialog {

    /**
     * Rows per page. showPage sets pageEnd to the page start plus this value, so pageEnd - PAGE is
     * the start of the page shown.
     */
    private static final int PAGE = 50;

    private final SettingsMap settings;
    private final Connection connection;
    private final String database;
    private final String collection;
    private final RestoreOperation operation;
    private final ManagedTabItem tabItem;
    DocumentsView documentsView;
    /**
     * One past the last row of the current page; it is 0 until a page is shown.
     */
    int pageEnd;
    private Button allButton;
    private Combo modeCombo;
    private final List<Button> choiceButtons = new ArrayList<>();
    private DocumentsInsertionMode insertionMode;
    private IdConflictMode idConflictMode;

    RestoreDialog(Shell shell, SettingsMap settings, Connection connection, String database, String collection,
            RestoreOperation operation, ManagedTabItem tabItem) {
        super(shell);
        this.settings = settings;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.operation = operation;
        this.tabItem = tabItem;
        // Missing settings fall back to one choice for all and to skipping. A stored name that is
        // not an enum constant makes valueOf throw.
        insertionMode = DocumentsInsertionMode.valueOf(String.valueOf(settings.getOrDefault("insertionMode", "APPLY_TO_ALL")));
        idConflictMode = IdConflictMode.valueOf(String.valueOf(settings.getOrDefault("idConflictMode", "SKIP_CONFLICTED_DOCUMENTS")));
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Restore from Collection History");
        // the dialog goes with the tab it was opened from
        tabItem.addDisposeListener(e -> close());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        new Label(area, SWT.WRAP).setText("Restore the documents of the " + operation.getOperationType().name().toLowerCase()
                + " into " + database + "." + collection + " (" + connection.getName() + ").\nDocuments that conflict with the live collection:");
        Composite modes = new Composite(area, SWT.NONE);
        modes.setLayout(new GridLayout(2, false));
        allButton = new Button(modes, SWT.RADIO);
        allButton.setText("All the same way:");
        modeCombo = new Combo(modes, SWT.READ_ONLY);
        for (IdConflictMode mode : IdConflictMode.values()) {
            modeCombo.add(mode.getLabel());
        }
        // The combo's items are added in enum order, so a mode's ordinal is its item index;
        // modesChanged relies on the same order.
        modeCombo.select(idConflictMode.ordinal());
        Button oneByOne = new Button(modes, SWT.RADIO);
        oneByOne.setText("One by one: choose for the selected documents");
        Composite choices = new Composite(modes, SWT.NONE);
        // One equal-width column per mode places the choice buttons on a single row.
        choices.setLayout(new GridLayout(IdConflictMode.values().length, true));
        for (IdConflictMode mode : IdConflictMode.values()) {
            Button choice = new Button(choices, SWT.PUSH);
            choice.setText(mode.getLabel());
            // Each button assigns its mode to the documents selected in the table.
            choice.addListener(SWT.Selection, e -> documentsView.choose(mode));
            choiceButtons.add(choice);
        }
        allButton.setSelection(insertionMode == DocumentsInsertionMode.APPLY_TO_ALL);
        oneByOne.setSelection(insertionMode == DocumentsInsertionMode.ONE_BY_ONE);
        allButton.addListener(SWT.Selection, e -> modesChanged());
        oneByOne.addListener(SWT.Selection, e -> modesChanged());
        modeCombo.addListener(SWT.Selection, e -> modesChanged());

        Composite pager = new Composite(area, SWT.NONE);
        pager.setLayout(new GridLayout(3, false));
        ToolBar bar = new ToolBar(pager, SWT.FLAT | SWT.RIGHT);
        ToolItem first = new ToolItem(bar, SWT.PUSH);
        first.setText("First");
        ToolItem previous = new ToolItem(bar, SWT.PUSH);
        previous.setText("< Previous");
        ToolItem next = new ToolItem(bar, SWT.PUSH);
        next.setText("Next >");
        Label pageLabel = new Label(pager, SWT.NONE);
        pageLabel.setLayoutData(new GridData(120, SWT.DEFAULT));
        Button refresh = new Button(pager, SWT.PUSH);
        refresh.setText("Refresh");
        documentsView = new DocumentsView(area);
        // The first-page listener needs every pager control. It is also called directly below to
        // show the first page.
        PageNavigationListener firstPage = new PageNavigationListener(this, pageLabel, previous, next, first, area);
        first.addSelectionListener(firstPage);
        // Previous steps one page back from the current start. For example, pageEnd 150 gives
        // start 50, and showPage turns a negative start into 0.
        previous.addListener(SWT.Selection, e -> showPage(pageEnd - 2 * PAGE, pageLabel, previous, next, first));
        // Next starts where the current page ends.
        next.addListener(SWT.Selection, e -> showPage(pageEnd, pageLabel, previous, next, first));
        refresh.addSelectionListener(new ViewRefreshListener(this));
        // The documents are loaded before the first page is shown. modesChanged runs last because
        // it reads the controls and redraws through documentsView.
        documentsView.reload();
        firstPage.widgetSelected(null);
        modesChanged();
        return area;
    }

    /** Shows the 50 documents from the start on, as the first page's button does for the first. */
    private void showPage(int start, Label pageLabel, ToolItem previous, ToolItem next, ToolItem first) {
        // pageEnd may pass the document count; showRange clips it to the list size.
        int st = Math.max(0, start);
        pageEnd = st + PAGE;
        documentsView.showRange(st, pageEnd);
        pageLabel.setText(st + " - " + pageEnd);
        // With 120 documents and start 100, pageEnd is 150. Previous is on (100 > 0), next is off
        // (150 is not below 120) and first is on (100 >= 50).
        previous.setEnabled(pageEnd - PAGE > 0);
        next.setEnabled(pageEnd < documentsView.getTotalCount());
        first.setEnabled(pageEnd - PAGE >= PAGE);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // restoring waits for the scan of the conflicts
        createButton(parent, IDialogConstants.OK_ID, "Restore", true).setEnabled(documentsView.conflicts != null);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Reads both controls into the fields and enables the per-document buttons only for one by
     * one. It then redraws the current page so that the Restore column shows the new modes.
     */
    private void modesChanged() {
        insertionMode = allButton.getSelection() ? DocumentsInsertionMode.APPLY_TO_ALL : DocumentsInsertionMode.ONE_BY_ONE;
        idConflictMode = IdConflictMode.values()[modeCombo.getSelectionIndex()];
        choiceButtons.forEach(b -> b.setEnabled(insertionMode == DocumentsInsertionMode.ONE_BY_ONE));
        documentsView.showRange(Math.max(0, pageEnd - PAGE), pageEnd);
    }

    @Override
    protected void okPressed() {
        // The modes are saved only on OK, so Cancel keeps the previous settings.
        settings.put("insertionMode", insertionMode.name());
        settings.put("idConflictMode", idConflictMode.name());
        super.okPressed();
    }

    @Override
    public boolean close() {
        // The running conflict scan is cancelled whether the dialog closes by OK, by Cancel or
        // because its tab is disposed.
        documentsView.cancel();
        return super.close();
    }

    public DocumentsInsertionMode getInsertionMode() {
        return insertionMode;
    }

    public IdConflictMode getIdConflictMode() {
        return idConflictMode;
    }

    /** For one choice for all, every document (the runner routes them by the conflict mode). */
    public DocumentSelection getSkippedSelection() {
        return insertionMode == DocumentsInsertionMode.APPLY_TO_ALL ? DocumentSelection.all() : documentsView.chosen(IdConflictMode.SKIP_CONFLICTED_DOCUMENTS);
    }

    /**
     * With one choice for all, this selection is empty. With one by one, it holds the conflicting
     * documents whose mode resolves to insert as new.
     */
    public DocumentSelection getInsertedSelection() {
        return insertionMode == DocumentsInsertionMode.APPLY_TO_ALL ? DocumentSelection.none()
                : documentsView.chosen(IdConflictMode.ALWAYS_INSERT_AS_NEW_DOCUMENTS);
    }

    /**
     * With one choice for all, this selection is empty. With one by one, it holds the conflicting
     * documents whose mode resolves to overwrite.
     */
    public DocumentSelection getOverwrittenSelection() {
        return insertionMode == DocumentsInsertionMode.APPLY_TO_ALL ? DocumentSelection.none()
                : documentsView.chosen(IdConflictMode.OVERWRITE_EXISTING_DOCUMENTS);
    }

    /**
     * The action's documents as they were, a range at a time, with whether each conflicts and what
     * the restore does with it.
     */
    final class DocumentsView {

        final Table table;
        /**
         * The action's recorded versions, each holding the document as it was under "before"; the
         * list is empty until reload reads them.
         */
        private List<Document> versions = List.of();
        /** The '_id's of the conflicting documents, null while the scan runs. */
        private Set<Object> conflicts;
        /**
         * Per-document choices keyed by '_id'. They survive reloads and count only in one by one
         * mode.
         */
        private final Map<Object, IdConflictMode> choices = new HashMap<>();
        private RestoreOperationTask scan;
        /**
         * The bounds of the shown range, kept so that reload, scan results and choose can redraw
         * the same rows.
         */
        private int start;
        private int end;

        DocumentsView(Composite parent) {
            table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
            table.setHeaderVisible(true);
            table.setLinesVisible(true);
            String[] titles = { "_id", "Conflict", "Restore", "Document" };
            int[] widths = { 160, 70, 110, 420 };
            for (int i = 0; i < titles.length; i++) {
                TableColumn column = new TableColumn(table, SWT.NONE);
                column.setText(titles[i]);
                column.setWidth(widths[i]);
            }
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
            // The 300-pixel height hint gives the table a starting size inside the resizable
            // dialog.
            data.heightHint = 300;
            table.setLayoutData(data);
        }

        /** Reads the documents again and scans which of them conflict. */
        void reload() {
            // Any earlier scan is cancelled and the conflict set is cleared, so Restore stays off
            // until the new scan finishes.
            cancel();
            conflicts = null;
            // On the first reload the button bar is not built yet, so getButton returns null.
            // createButtonsForButtonBar then disables Restore itself, because conflicts is still
            // null.
            if (getButton(IDialogConstants.OK_ID) != null) {
                getButton(IDialogConstants.OK_ID).setEnabled(false);
            }
            try {
                // If readVersions throws a RestoreException, no scan starts and versions keeps its
                // previous list, which is still drawn below.
                versions = operation.getActionData().readVersions();
                scan = new RestoreOperationTask(operation);
                scan.start().whenComplete((ops, failure) -> WidgetUtils.asyncExec(() -> {
                    if (table.isDisposed()) {
                        return;
                    }
                    // A failed scan counts as no conflicts, but Restore stays off.
                    conflicts = failure != null ? Set.of()
                            : ops.getAnalysis().getConflicts().stream().map(c -> c.getId()).collect(Collectors.toSet());
                    getButton(IDialogConstants.OK_ID).setEnabled(failure == null);
                    if (failure != null) {
                        MessageBoxes.showError(getShell(), "Restore", failure);
                    }
                    // Redraws the range that is shown when the result arrives, not the range shown
                    // when the scan started.
                    showRange(start, end);
                }));
            } catch (RestoreException e) {
                MessageBoxes.showError(getShell(), "Restore", e);
            }
            // The rows are drawn at once, with "..." in the Conflict column until the scan result
            // arrives.
            showRange(start, end);
        }

        void cancel() {
            if (scan != null && scan.isRunning()) {
                scan.cancel();
            }
        }

        int getTotalCount() {
            return versions.size();
        }

        void resetSelection() {
            table.deselectAll();
        }

        /** Shows the documents from start up to (not with) end. */
        void showRange(int start, int end) {
            this.start = start;
            this.end = end;
            table.setRedraw(false);
            table.removeAll();
            // Both bounds are clipped to the list size. With 120 versions, range 100 to 150 shows
            // rows 100 to 119, and range 150 to 200 shows none.
            for (Document version : versions.subList(Math.min(start, versions.size()), Math.min(end, versions.size()))) {
                Document before = version.get("before", Document.class);
                // Each document is identified by the '_id' of its before version, the same key
                // that the conflict set and the choices use.
                Object id = before.get("_id");
                boolean conflict = conflicts != null && conflicts.contains(id);
                String json = before.toJson();
                // Rows that do not conflict always read Restore. The JSON is cut to 300 characters
                // followed by "...".
                new TableItem(table, SWT.NONE).setText(new String[] { ResultDocumentsView.shortText(id),
                        conflicts == null ? "..." : conflict ? "Yes" : "No", conflict ? mode(id).getLabel() : "Restore",
                        json.length() > 300 ? json.substring(0, 300) + "..." : json });
            }
            table.setRedraw(true);
        }

        private IdConflictMode mode(Object id) {
            // In one by one mode, a document without its own choice follows the combo's mode.
            return insertionMode == DocumentsInsertionMode.ONE_BY_ONE ? choices.getOrDefault(id, idConflictMode) : idConflictMode;
        }

        /** Gives the selected conflicting documents the choice. */
        void choose(IdConflictMode mode) {
            for (int row : table.getSelectionIndices()) {
                // Table rows count from the page start, so the page start is added: row 3 on the
                // page that starts at 50 is version 53.
                choices.put(versions.get(start + row).get("before", Document.class).get("_id"), mode);
            }
            showRange(start, end);
        }

        /** The conflicting documents that get the choice. */
        DocumentSelection chosen(IdConflictMode mode) {
            // The selection is built from the conflict set, so documents that do not conflict are
            // never included. Before the scan ends, the selection is empty.
            return DocumentSelection.of(conflicts == null ? Set.of()
                    : conflicts.stream().filter(id -> mode(id) == mode).collect(Collectors.toSet()));
        }
    }
}
