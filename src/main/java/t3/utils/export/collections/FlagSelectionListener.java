package t3.utils.export.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any selection sets the dialog flag to true and never clears it.
 */
class FlagSelectionListener extends SelectionAdapter {
   final ExportSettingsDialog dig;

   FlagSelectionListener(ExportSettingsDialog dialog) {
      this.dig = dialog;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.dig.setFlag(true);
   }
}
