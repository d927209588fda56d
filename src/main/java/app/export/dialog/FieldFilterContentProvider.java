/*
 * Feeds a viewer a flat list of ExportField elements, narrowed by the panel's filter text; no
 * element has children or a parent.
 */
package app.export.dialog;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FieldFilterContentProvider implements ITreeContentProvider {
  /**
   * Reused buffer: it is cleared and refilled on each filtering pass, so a list returned earlier
   * changes on the next pass.
   */
  private List filteredFields;
  final FieldSelectionPanel panel;
    
  FieldFilterContentProvider(final FieldSelectionPanel fieldsPanel) {
    this.panel = fieldsPanel;
    this.filteredFields = new ArrayList();
  }
    
  // Keeps only the fields whose name contains the filter text, ignoring case
  private List filterByName(final List list) {
    // Filtering runs only for a present, non-empty filter; otherwise the input list itself comes
    // back unchanged. For example, the filter "id" keeps userId and ID but drops name.
    if (this.panel.filterText.getFilter().isPresent() && !Strings.isNullOrEmpty((String) this.panel.filterText.getFilter().get())) {
      this.filteredFields.clear();
      Iterator iterator = list.iterator();
      while (iterator.hasNext()) {
        ExportField element = (ExportField)iterator.next();
        if (StringUtils.containsIgnoreCase(element.getFieldName(), (CharSequence) this.panel.filterText.getFilter().get())) {
          this.filteredFields.add(element);
        }
      }
      return this.filteredFields;
    }
    return list;
  }
    
  @Override
  public void dispose() {
  }
    
  @Override
  public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
  }
  
  @Override
  public Object[] getElements(final Object inputElement) {
    // toArray copies the shared buffer, so the viewer's array is unaffected by later passes; input
    // that is not a List yields no elements.
    return (inputElement instanceof List) ? this.filterByName((List)inputElement).toArray() : new Object[0];
  }
  
  @Override
  public Object[] getChildren(final Object parentElement) {
    return new Object[0];
  }
  
  @Override
  public Object getParent(final Object element) {
    return null;
  }
  
  @Override
  public boolean hasChildren(final Object element) {
    return false;
  }
}
