/*
 * Mirrors the dialog's enable checkbox: on each selection, both option controls are enabled or
 * disabled to match it, and the same state is written to the dialog's settings.
 */
package t3.utils.export.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionToggleListener extends SelectionAdapter {
   final ExportOptionsDialog dialog;

   SelectionToggleListener(ExportOptionsDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.dialog.firstOptionControl.setEnabled(this.dialog.enableCheckbox.getSelection());
      this.dialog.secondOptionControl.setEnabled(this.dialog.enableCheckbox.getSelection());
      this.dialog.settings.enabled = this.dialog.enableCheckbox.getSelection();
   }
}
