package t3.utils.export.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the two option controls and the saved enabled setting in step with the checkbox.
 */
class SelectionToggleListener extends SelectionAdapter {
   final ExportOptionsDialog dig;

   SelectionToggleListener(ExportOptionsDialog dialog) {
      this.dig = dialog;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // All three read the checkbox state at the moment of the click.
      this.dig.firstOptionControl.setEnabled(this.dig.enableCheckbox.getSelection());
      this.dig.secondOptionControl.setEnabled(this.dig.enableCheckbox.getSelection());
      this.dig.settings.enabled = this.dig.enableCheckbox.getSelection();
   }
}
