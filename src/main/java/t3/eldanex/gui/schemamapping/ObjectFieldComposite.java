/*
 * Panel for configuring an array field: an optional name editor plus a combo choosing the kind of
 * array content. The name editor and its text control exist only when a NameSetHolder is given.
 * Without one the panel shows just the content combo, and getArrayFieldName and getNameEditor both
 * return null.
 */
package t3.eldanex.gui.schemamapping;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.ChoiceCombo;
import t3.utils.widgets.Fillers;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class ObjectFieldComposite extends Composite {
    private final ChoiceCombo typeCombo;
    private FieldNameEditor nameEditor;
    private Text nameText;

    public ObjectFieldComposite( Composite parent, int style, NameSetHolder columnNames ) {
        super( parent, style );
        this.nameEditor = null;
        setLayout( GridLayoutBuilder.create().build() );
        setLayoutData( GridDataBuilder.create().grab( true, false ).align( SWT.FILL, SWT.FILL ).build() );
        Composite fieldsComposite = new Composite( this, SWT.NONE );
        fieldsComposite.setLayoutData( GridDataBuilder.createFill().grab( true, false ).build() );
        fieldsComposite.setLayout( GridLayoutBuilder.create().numColumns( 2 ).build() );
        // This branch is the only place the editor and the text control are created, so
        // setArrayFieldName depends on it having run.
        if ( columnNames != null ) {
            addLabel( fieldsComposite, "Array field name:" );
            Composite arrayNameLabelComposite = new Composite( fieldsComposite, SWT.NONE );
            arrayNameLabelComposite.setLayoutData( GridDataBuilder.createFill().grab( true, false ).build() );
            arrayNameLabelComposite.setLayout( GridLayoutBuilder.create().build() );
            // The filler occupies the label column of the next row. This puts the array name
            // composite under the name field in the two-column grid.
            Fillers.addFiller( fieldsComposite );
            ArrayNameComposite arrayNameComposite = new ArrayNameComposite( fieldsComposite, SWT.NONE );
            arrayNameComposite.setLayoutData( GridDataBuilder.createFill().build() );
            arrayNameComposite.setLayout( GridLayoutBuilder.create().build() );
            // The editor spans the composite beside the label and the one below it, and receives
            // the column names. Its text control is kept for getting and setting the name.
            this.nameEditor = FieldNameEditor.create( arrayNameLabelComposite, arrayNameComposite, columnNames );
            this.nameText = this.nameEditor.getTextControl();
        }
        addLabel( fieldsComposite, "Array content:" );
        // The combo is built from the ArrayContentType enum, with OBJECT_WITH_AUTO_FIELDS as its
        // initial choice and each entry labelled by its description.
        this.typeCombo = ChoiceCombo.forEnum( fieldsComposite, ArrayContentType.class, ArrayContentType.OBJECT_WITH_AUTO_FIELDS,
                (Function<ArrayContentType, String>) ArrayContentType::getDescription );
    }

    public ArrayContentType getSelectedObject() {
        return (ArrayContentType) this.typeCombo.getSelectedValue();
    }

    public String getArrayFieldName() {
        if ( this.nameText == null ) {
            return null;
        }
        return this.nameText.getText();
    }

    /**
     * Dereferences nameText directly, so it only works on panels built with column names.
     */
    public void setArrayFieldName( String name ) {
        this.nameText.setText( name );
    }

    public FieldNameEditor getNameEditor() {
        return this.nameEditor;
    }

    private void addLabel( Composite parent, String text ) {
        Label l = new Label( parent, SWT.NONE );
        l.setText( text );
        l.setLayoutData( GridDataBuilder.createFill().grab( true, false ).align( SWT.BEGINNING, SWT.CENTER ).build() );
    }
}
