/*
 * Reacts to selection of a mode toggle. When the toggle ends up selected, it enables the start
 * date and deselects and disables the rival controls. Then, in every case, it runs the change
 * callback and refreshes the panel. The widgets are passed in at construction and shared with the
 * panel that holds them.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

class ModeSelectListener extends SelectionAdapter {
  final TaskPanel owner;
  final Button enableToggle;
  final DateTime startDate;

  final Button otherToggle;
  final Text expression;
  final Combo unitCombo;
  final DateTime startTime;
  final DateTime endTime;
  final Runnable onChange;

  ModeSelectListener(TaskPanel owner, Button enableToggle, DateTime startDate, Button otherToggle, Text expression, Combo unitCombo, DateTime startTime, DateTime endTime, Runnable onChange) {
    this.owner = owner;
    this.enableToggle = enableToggle;
    this.startDate = startDate;
    this.otherToggle = otherToggle;
    this.expression = expression;
    this.unitCombo = unitCombo;
    this.startTime = startTime;
    this.endTime = endTime;
    this.onChange = onChange;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // Only the selected state changes widgets; when the toggle is deselected, every control is
    // left as it was and nothing here enables the expression, unit or time fields.
    if (enableToggle.getSelection()) {
      startDate.setEnabled(true);
      otherToggle.setSelection(false);

      expression.setEditable(false);
      expression.setEnabled(false);
      unitCombo.setEnabled(false);
      startTime.setEnabled(false);
      endTime.setEnabled(false);
    }

    onChange.run();
    owner.refresh();
  }
}
