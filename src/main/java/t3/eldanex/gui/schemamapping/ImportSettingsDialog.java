/*
 * Dialog that collects optional bulk changes: target database, insertion mode, and whether items
 * are included in the job. Each input offers a "(no change)" choice. Its listener writes the
 * chosen value into a field, or null when no change is chosen, and the getters expose these fields
 * once the dialog has closed. A null from any getter therefore means that setting should be left
 * as it is.
 */
package t3.eldanex.gui.schemamapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.export.DocumentCopyMode;
import t3.utils.gui.ChoiceCombo;
import t3.utils.gui.NameTextField;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

class ImportSettingsDialog extends BaseDialog {

    private String targetDatabase;
    private DocumentCopyMode insertionMode;
    private Boolean included;

    public ImportSettingsDialog( Shell p ) {
        super( p );
    }

    @Override
    public Control createDialogArea( Composite parent ) {
        var body = (Composite) super.createDialogArea( parent );

        var fieldsComposite = new Composite( body, SWT.NONE );
        fieldsComposite.setLayoutData( GridDataBuilder.createFill().build() );
        fieldsComposite.setLayout( GridLayoutBuilder.create().numColumns( 2 ).build() );

        addLabel( fieldsComposite, "Target database" );
        var targetDatabaseField = new NameTextField( fieldsComposite, "(no change)", SWT.BORDER );
        targetDatabaseField.setLayoutData( createFieldLayoutData() );
        // When getOptionalText is empty, the field becomes null, the same no-change marker the two
        // combos use.
        targetDatabaseField.addChangeListener( () -> targetDatabase = targetDatabaseField.getOptionalText().orElse( null ) );

        addLabel( fieldsComposite, "Insertion mode" );
        // Options come from toOptionList, so the first entry is empty and labelled "(no change)".
        // Present entries show the mode's long description.
        var insertionModeCombo = new ChoiceCombo( fieldsComposite,
            toOptionList( DocumentCopyMode.values() ), (Function<Optional, String>) o -> o.isPresent() ? ( (DocumentCopyMode) o.get() ).toLongDescription() : "(no change)" );
        insertionModeCombo.setLayoutData( createFieldLayoutData() );
        insertionModeCombo.addSelectionHandler( (Consumer<Optional>) o -> insertionMode = (DocumentCopyMode) o.orElse( null ) );

        addLabel( fieldsComposite, "Included in job" );
        // For example, the list here is [empty, true, false], labelled "(no change)", "Included"
        // and "Excluded". The field stays null until a selection handler fires.
        var includedCombo = new ChoiceCombo( fieldsComposite, toOptionList( true, false ), (Function<Optional, String>) o -> o.isPresent() ? ( ( (Boolean) o.get() ) ? "Included" : "Excluded" ) : "(no change)" );
        includedCombo.setLayoutData( createFieldLayoutData() );
        includedCombo.addSelectionHandler( (Consumer<Optional>) o -> included = (Boolean) o.orElse( null ) );

        return body;
    }

    private static void addLabel( Composite composite, String name ) {
        var l = new Label( composite, SWT.NONE );
        l.setLayoutData( GridDataBuilder.createFill().align( 1, SWT.CENTER ).build() );
        l.setText( name );
    }

    private GridData createFieldLayoutData() {
        return GridDataBuilder.createFill().grab( true, false ).align( 4, SWT.CENTER ).build();
    }

    // The leading empty option stands for "no change"
    private static List toOptionList( Object... values ) {
        // With no values the list still holds the single empty entry. For example,
        // toOptionList(true, false) yields three entries.
        List optionList = new ArrayList();
        optionList.add( Optional.empty() );
        for ( Object value : values )
            optionList.add( Optional.of( value ) );

        return optionList;
    }

    /**
     * Each getter returns null for an input that was never changed or was set back to "(no
     * change)".
     */
    public String getTargetDatabase() {
        return targetDatabase;
    }

    public DocumentCopyMode getInsertionMode() {
        return insertionMode;
    }

    public Boolean getIncluded() {
        return included;
    }

}
