/*
 * Asks for a new field name through a QueryMode editor built on that field. Each change the editor
 * reports updates the stored name. OK is enabled only while the editor is valid and its text is
 * non-empty, and okPressed refuses to close while the editor is invalid.
 */
package t3.eldanex.gui.schemamapping;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.FieldDialogBase;
import t3.utils.widgets.GridDataBuilder;

/**
 * Simple dialog that allows to pick a field name.
 */
class SetFieldNameDialog extends FieldDialogBase {
  private final NameSetHolder field;
  private String name;
  private QueryMode nameEditor;
  
  public SetFieldNameDialog(Shell parentShell, NameSetHolder field)
  {
    super(parentShell);
    setTitle("Set field name");
    this.field = field;
    
    // Starts from the field's current name, so getName returns it unchanged if the user never
    // edits.
    name = field.getName();
  }

  @Override
  protected void initialize()
  {
    super.initialize();
    
    // Update OK button state.
    updateOkButton();
  }
  
  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite container = (Composite) super.createDialogArea(parent);

    Label label = new Label(container, SWT.NONE);
    label.setText("Name for this field");
    label.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
    
    nameEditor = QueryMode.create(container, field);
    nameEditor.setOnNameChanged((Consumer<String>) newName -> {
      // Update name and OK button.
      this.name = newName;
      updateOkButton();
    });

    return container;
  }

  @Override
  protected void okPressed()
  {
    // Returning without calling super leaves the dialog open.
    if (nameEditor != null && !nameEditor.isValid()) {
      // Don't close the dialog if the name is invalid.
      return;
    }

    super.okPressed();
  }

  private void updateOkButton()
  {
    // getButton gives null until the button bar exists, so early calls do nothing.
    Button okButton = getButton(IDialogConstants.OK_ID);
    if (okButton != null) {
      okButton.setEnabled(nameEditor.isValid() && !nameEditor.getTextWidget().getText().isEmpty());
    }
  }

  public String getName() {
    return name;
  }
}
