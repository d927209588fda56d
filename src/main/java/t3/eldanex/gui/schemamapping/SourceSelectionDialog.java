/*
 * Dialog for choosing where a new dataset's data comes from. If the data source has no unused
 * datasets, it shows just a source page. Otherwise a tabbed pane offers a New Dataset page and a
 * Reuse Dataset page listing the unused datasets. The source page reports selections to
 * applySelection, which keeps the current SourceSelection and proposes a normalized array field
 * name from the chosen table. On OK the selection is validated, and the array field name and
 * source mode are read from the page currently showing; the getters then expose the results.
 */
package t3.eldanex.gui.schemamapping;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.veltavio.SqlTable;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.mapping.DatasetChoice;
import t3.utils.mapping.FieldNames;
import t3.utils.mapping.ImportSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.TabbedPane;

class SourceSelectionDialog extends BaseDialog {
    private final DataSource source;
    private SourceSelection selection;
    private SourceComposite pageSelector;
    private UnusedDatasetsComposite reusePage;
    TabbedPane tabFolder;
    CTabItem newTab;
    boolean valid;
    private DatasetChoice chosenColumns;
    private ItemHelper sourceMode;
    private String arrayFieldName;
    private FieldNameEditor nameEditor;
    private final NameSetHolder schemaInfo;

    public SourceSelectionDialog( Shell parent, DataSource source, NameSetHolder schemaInfo ) {
        super( parent );
        this.valid = true;
        this.chosenColumns = null;
        this.source = source;
        this.schemaInfo = schemaInfo;
        // This value stays until okPressed reads the mode from a page, so a dialog that never
        // completes OK still reports NESTED_OBJECT.
        this.sourceMode = ItemHelper.NESTED_OBJECT;
    }

    @Override
    protected void initContents() {
        // Hands the data source to the source page, then lays out the shell again so the page's
        // new contents get room.
        this.pageSelector.setDataSource( this.source );
        getShell().layout( true, false );
    }

    @Override
    public Control createDialogArea( Composite parent ) {
        Composite body = (Composite) super.createDialogArea( parent );
        // Both branches build the same source page and wire its name editor and selection handler.
        // They differ only in the parent, and the second branch adds the tabs and the reuse page.
        if ( this.source.getUnusedDatasets().isEmpty() ) {
            this.pageSelector = new SourceComposite( body, SWT.NONE, this.source, c -> {
                return new Content( c, SWT.NONE, schemaInfo );
            } );
            // The content composite is cast to Content, the type the factory creates. The OK
            // button is re-evaluated on every name change.
            this.nameEditor = ( (Content) this.pageSelector.getContentComposite() ).getNameEditor();
            this.nameEditor.addChangeListener( s -> {
                updateOkButton();
            } );
            this.pageSelector.setLayoutData( GridDataBuilder.createFill().grab( true, false ).build() );
            this.pageSelector.addSelectionHandler( this::applySelection );
        } else {
            this.tabFolder = new TabbedPane( body, false );
            this.pageSelector = new SourceComposite( this.tabFolder, SWT.NONE, this.source, c -> {
                return new Content( c, SWT.NONE, schemaInfo );
            } );
            this.nameEditor = ( (Content) this.pageSelector.getContentComposite() ).getNameEditor();
            this.nameEditor.addChangeListener( s -> {
                updateOkButton();
            } );
            this.pageSelector.setLayoutData( GridDataBuilder.createFill().grab( true, false ).build() );
            this.pageSelector.addSelectionHandler( this::applySelection );
            this.newTab = this.tabFolder.addTab( "New Dataset", this.pageSelector );
            // The reuse page writes the chosen columns straight into chosenColumns, which stays
            // null until a choice is made there.
            this.reusePage = new UnusedDatasetsComposite( this.tabFolder, this.source.getUnusedDatasets(), (Consumer<DatasetChoice>) chosenColumns -> {
                this.chosenColumns = chosenColumns;
            }, schemaInfo );
            this.tabFolder.addTab( "Reuse Dataset", this.reusePage );
            this.tabFolder.addSelectionListener( new TabSelectionListener( this ) );
        }
        // Seeds selection from the page's initial state, because okPressed and every result getter
        // dereference it.
        applySelection( this.pageSelector.getSelection() );
        return body;
    }

    private void applySelection( SourceSelection selection ) {
        this.selection = selection;
        // Each new table selection overwrites the array field name with the normalized table name,
        // discarding any name typed earlier.
        if ( this.selection.getTable() != null ) {
            ( (Content) this.pageSelector.getContentComposite() ).setArrayFieldName( FieldNames.normalize( this.selection.getTable().getName() ) );
        }
    }

    @Override
    protected void okPressed() {
        // An invalid selection shows its error pair as title and message, and the dialog stays
        // open.
        if ( !this.selection.isValid() ) {
            Pair<String, String> error = this.selection.getError();
            MessageBoxes.showWarning( getShell(), error.getFirst(), error.getSecond() );
            return;
        }
        // Picks the page that is showing: the lone source page, the source page on the New Dataset
        // tab, or the reuse page's dataset panel.
        Content content = this.source.getUnusedDatasets().isEmpty() ? (Content) this.pageSelector.getContentComposite()
                : this.tabFolder.getSelection() == this.newTab ? (Content) this.pageSelector.getContentComposite() : this.reusePage.getDatasetPanel();
        // The name is normalized again because it may have been edited after applySelection filled
        // it in.
        this.arrayFieldName = FieldNames.normalize( content.getArrayFieldName() );
        this.sourceMode = content.getSourceMode();
        super.okPressed();
    }

    private void updateOkButton() {
        // Id 0 is JFace's OK button id. The button may not exist yet while the dialog area is
        // being built, hence the null check. OK is enabled only for a valid, non-empty name.
        Button okButton = getButton( 0 );
        if ( okButton != null ) {
            okButton.setEnabled( this.nameEditor.isValid() && !this.nameEditor.getTextControl().getText().isEmpty() );
        }
    }

    /**
     * These getters read the last applied selection, whichever tab was showing when the dialog
     * closed.
     */
    public ImportSettings getImportSettings() {
        return this.selection.getImportSettings();
    }

    public SqlTable getTable() {
        return this.selection.getTable();
    }

    public List getFields() {
        return this.selection.getFields();
    }

    public ItemHelper getSourceMode() {
        return this.sourceMode;
    }

    public String getArrayFieldName() {
        return this.arrayFieldName;
    }

    public boolean isValid() {
        return this.valid;
    }

    public DatasetChoice getChosenColumns() {
        return this.chosenColumns;
    }
}
