/*
 * Sets the dialog's flag to true on every selection of the widget it listens to; nothing here
 * clears the flag.
 */
package t3.utils.export.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlagSelectionListener extends SelectionAdapter {
   final ExportSettingsDialog dialog;

   FlagSelectionListener(ExportSettingsDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.dialog.setFlag(true);
   }
}
