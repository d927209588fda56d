package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider that always returns an empty text.
 */
class EmptyLabelProvider extends ColumnLabelProvider {
  final MappingTableComposite owner;

  EmptyLabelProvider(MappingTableComposite owner) {
    this.owner = owner;
  }

  @Override
  public String getText(Object element)
  {
    // Blank for every element, including null.
    return "";
  }
}
