/*
 * Shows an information icon beside a message saying the task was saved, and offers to open the
 * task viewer. The OK button is labelled to open the viewer, and a button with the cancel id is
 * labelled Close.
 */
package app.task.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.OperatingSystem;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

public class TaskSavedDialog extends BaseDialog {

  public TaskSavedDialog(Shell shell) {
    super(shell);
  }

  @Override
  public void create() {
    // The shell exists only after super.create, so the title is set afterwards.
    super.create();
    getShell().setText("Task saved");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    container.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).build());
    // Two columns: the icon goes in the first and the message in the second, which grabs the spare
    // width.
    container.setLayout(GridLayoutFactory.createDialog().setNumColumns(2).setMargins(10, 10).build());

    Image image = getShell().getDisplay().getSystemImage(SWT.ICON_INFORMATION);
    Label icon = new Label(container, SWT.NONE);
    icon.setImage(image);
    icon.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.BEGINNING, SWT.CENTER).setIndent(10, 0).build());

    Label label = new Label(container, SWT.NONE);
    label.setText("Your Task was saved successfully.\n\nWould you like to open the Task Viewer now?");
    label.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setAlignment(SWT.BEGINNING, SWT.CENTER).build());

    return container;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Windows places the default Open button first, while other systems put Close first and Open
    // last. In both orders, OK stays the default button.
    if (OperatingSystem.isWindows()) {
      createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
    } else {
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
      createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
    }
  }
}
