/*
 * Labels each viewer row with its ExportField's name, and gives empty text to any other element
 * type.
 */
package app.export.dialog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class FieldNameLabelProvider extends ColumnLabelProvider {
  final FieldSelectionPanel panel;
    
  FieldNameLabelProvider(final FieldSelectionPanel fieldsPanel) {
    super();
    this.panel = fieldsPanel;
  }
    
  @Override
  public String getText(final Object element) {
    return (element instanceof ExportField) ? ((ExportField)element).getFieldName() : "";
  }
}
