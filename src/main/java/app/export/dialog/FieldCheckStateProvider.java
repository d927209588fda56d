package app.export.dialog;

import org.eclipse.jface.viewers.ICheckStateProvider;

/** A field's row is checked while the field is ticked for export. */
class FieldCheckStateProvider implements ICheckStateProvider {
  final FieldSelectionPanel panel;

  FieldCheckStateProvider(final FieldSelectionPanel fieldsPanel) {
    this.panel = fieldsPanel;
  }

  @Override
  public boolean isChecked(final Object element) {
    // The viewer's input must hold only ExportField elements; any other element fails this cast.
    return ((ExportField) element).isEnabled();
  }

  @Override
  public boolean isGrayed(final Object element) {
    return false;
  }
}
