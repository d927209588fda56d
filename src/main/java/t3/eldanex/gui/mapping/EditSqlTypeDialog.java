/*
 * Lets the user override the SQL type a column is stored as, while also showing the base type used
 * for conversion. Edits go into a copy of the given ColumnType made in the constructor. Every
 * keystroke writes the text field into that copy through setCustomString, and the result is read
 * back with getSqlType. The Save button is registered as the OK button and is disabled whenever
 * the text field becomes empty.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.veltavio.SqlFormat;
import app.veltavio.tosql.ColumnType;
import t3.utils.gui.dialogs.FieldDialogBase;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

/**
 * Dialog for editing custom SQL types.
 */
public class EditSqlTypeDialog extends FieldDialogBase {
  private ColumnType sqlType;
  private SqlFormat sqlFormat;
  private Text customTypeText;
  private Composite dialogArea;
  /**
   * Stays null until the button bar is built, which is why the modify listener checks it before
   * toggling.
   */
  private Button saveButton = null;

  public EditSqlTypeDialog(Shell parentShell, ColumnType sqlType, SqlFormat sqlFormat) {
    super(parentShell);
    setTitle("Edit SQL type");
    this.sqlFormat = sqlFormat;

    // Work with a copy.
    this.sqlType = sqlType.copy();
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    dialogArea = (Composite) super.createDialogArea(parent);
    Composite container = new Composite(dialogArea, SWT.NONE);
    // Two columns: a caption on the left and its value or input on the right.
    container.setLayout(GridLayoutFactory.create()
    .setNumColumns(2)
    .setSpacing(-1, 15)
    .build());
    container.setLayoutData(GridDataBuilder.create()
        .setGrab(true, true)
        .setAlignment(SWT.FILL, SWT.CENTER)
        .setHint(350, -1)
        .build());
    
    // Info message.
    Label infoLabel = new Label(container, SWT.WRAP);
    infoLabel.setText("Please specify a custom type that should be used to store values in SQL.");
    // Spans both columns so the wrapping message sits on its own row above the caption and value
    // pairs.
    infoLabel.setLayoutData(GridDataBuilder.create().setSpan(2, 1).setGrab(true, false).build());

    Label baseTypeLabel = new Label(container, SWT.NONE);
    baseTypeLabel.setText("Base type (conversion): ");
    Label baseTypeValue = new Label(container, SWT.NONE);
    baseTypeValue.setText(sqlType.getSqlType().toNativeSqlType(sqlFormat));

    Label customTypeLabel = new Label(container, SWT.NONE);
    customTypeLabel.setText("Custom type (storage): ");
    customTypeText = new Text(container, SWT.BORDER);
    customTypeText.setLayoutData(GridDataBuilder.create()
        .setGrab(true, false)
        .setAlignment(SWT.FILL, SWT.CENTER)
        .build());
    // The text is filled in before the listener is added on the next line, so this initial value
    // does not pass through the listener and does not change the button.
    customTypeText.setText(sqlType.getSqlType().toNativeSqlType(sqlFormat, sqlType));
    customTypeText.addModifyListener(e -> {
      // Update data model on every key stroke.
      sqlType.setCustomString(customTypeText.getText());
      
      // Don't save an empty string. Disable button instead.
      if (saveButton != null) {
        if (customTypeText.getText().isEmpty())
          saveButton.setEnabled(false);
        else
          saveButton.setEnabled(true);
      }
    });

    return dialogArea;
  }
  
  protected ColumnType getSqlType() {
    return sqlType;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    saveButton = createButton(parent, OK, "Save", true);
    createButton(parent, CANCEL, "Cancel", false);
  }
}
