/*
 * Replaces the parent's schema mapping with a newly built default mapping when the attached widget
 * is selected. It needs an open connection from the parent's connection composite and asks for
 * confirmation in a message box that has a remember toggle. It builds a mapping around a named
 * query holding the name field's text and populates it through the connection. It then pushes the
 * mapping into the parent's editor and both views and refreshes them. If population fails, the
 * parent is left untouched.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.status.ResultsState;
import t3.veltavio.MigrationException;
import t3.utils.editor.text.JsonEditor;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.mapping.DefaultMappingBuilder;
import t3.utils.mapping.NamedQuery;
import t3.utils.mapping.SchemaMapping;
import t3.utils.mapping.resolve.SchemaResolver;

class CreateDefaultMappingListener extends SelectionAdapter {
    final JsonEditor nameField;
    final MappingComposite parent;

    CreateDefaultMappingListener(MappingComposite parent, JsonEditor nameField) {
        super();
        this.parent = parent;
        this.nameField = nameField;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        // Without a connection the code falls through to the error at the end. With one, every
        // branch returns before reaching that error.
        if ( this.parent.connectionComposite.getConnection() != null ) {
            int i = MessageBoxes.askWithToggle( this.parent.getShell(), "Create New Default Mapping",
                    "Creating a new default mapping will not preserve any changes to the current schema or dataset views.\n\nWould you like to continue?",
                    3, "MigrationToSQL_create_new_mapping_warning", new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0, 1 );
            // Index 0 is the first button, the Yes label. Any other result, such as No at index 1,
            // returns without changing anything.
            if ( i == 0 ) {
                SchemaMapping mapping = new SchemaMapping( new NamedQuery( "custom_query", this.nameField.getText() ) );
                // Population runs before any parent state is touched. A MigrationException
                // therefore shows an error and keeps the old mapping in place.
                try {
                    new DefaultMappingBuilder( this.parent.connectionComposite.getConnection() ).populate( mapping );
                } catch ( MigrationException e2 ) {
                    MessageBoxes.showError( this.parent.getShell(), "Error while creating default mapping", e2 );
                    return;
                }
                // The previous results no longer match the new mapping, so the banner is marked
                // out of date and hidden, and execution is disabled.
                this.parent.statusBanner.setState( ResultsState.RESULTS_OUT_OF_DATE );
                this.parent.statusBanner.setVisible( false );
                this.parent.executeButton.setEnabled( false );
                this.parent.mapping = mapping;
                this.parent.mappingEditor.setMapping( this.parent.mapping );
                // Both views resolve through the same connection composite. Each view gets its
                // resolver before its mapping.
                this.parent.schemaView.setResolver( (SchemaResolver) this.parent.connectionComposite::resolve );
                this.parent.schemaView.setMapping( this.parent.mapping );
                this.parent.datasetView.setResolver( this.parent.connectionComposite::resolve );
                this.parent.datasetView.setMapping( this.parent.mapping );
                this.parent.refreshViews();
                return;
            } else {
                return;
            }
        }
        MessageBoxes.showError( this.parent.getShell(), "Error while creating default mapping", "Please connect to a SQL Database and try again." );
    }
}
