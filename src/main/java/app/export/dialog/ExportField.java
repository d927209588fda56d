/*
 * Wraps a field name with an enabled flag that starts true; the static helpers turn a name list
 * into fields, and fields back into the names still enabled, in list order.
 */
package app.export.dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExportField {
  final String fieldName;
  private boolean enabled;
    
  public ExportField(final String fieldName) {
    this.fieldName = fieldName;
    this.enabled = true;
  }
    
  public String getFieldName() {
    return this.fieldName;
  }
    
  /**
   * Each element must be a String or the cast throws; the result keeps the input order.
   */
  public static List toExportFields(final List fieldNames) {
    List fields = new ArrayList();
    Iterator iterator = fieldNames.iterator();
    while (iterator.hasNext()) {
      String name = (String) iterator.next();
      fields.add(new ExportField(name));
    }
    return fields;
  }
    
  public static List enabledFieldNames(final List exportFields) {
    ArrayList<String> names = new ArrayList<>();
    exportFields.stream().filter(f -> ((ExportField)f).enabled).forEach(f -> names.add(((ExportField)f).fieldName));
    return names;
  }
    
  public boolean isEnabled() {
    return this.enabled;
  }
    
  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }
  
}
