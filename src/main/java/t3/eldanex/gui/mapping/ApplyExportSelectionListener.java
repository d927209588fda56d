/*
 * Opens the export selection dialog for the session's connection and schema when the widget is
 * selected. If the dialog's result is non-empty, the export options of every session item are
 * applied to that connection.
 */
package t3.eldanex.gui.mapping;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.ExportItem;

class ApplyExportSelectionListener extends SelectionAdapter {
  final ExportContext context;
  final MappingView view;

  ApplyExportSelectionListener(ExportContext context, MappingView view)
  {
    this.context = context;
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    ExportSelectionDialog dlg = new ExportSelectionDialog(context.getShell(),
        context.view.session.getConnection(),
        context.view.session.getSchema());
    dlg.open();
    
    if (!dlg.getResult().isEmpty()) {
      List<ExportItem> exportItems = context.view.session.getItems();
      for (ExportItem item : exportItems) {
        item.getExportOptions().apply(context.view.session.getConnection());
      }
    }
    // Runs whether or not options were applied, so an empty result still redraws the view.
    context.view.refresh();
  }
}
