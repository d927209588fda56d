/*
 * Copies a combo box's selected index into a PropertyStore under a fixed property name each time
 * an entry is selected.
 */
package t3.utils.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

class ComboSelectionListener extends SelectionAdapter
{
  final String propertyName;
  final Combo combo;
  final PropertyStore model;

  ComboSelectionListener( PropertyStore model, String propertyName, Combo combo )
  {
    this.model = model;
    this.propertyName = propertyName;
    this.combo = combo;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    // The index is stored as an int, and SWT returns -1 when nothing is selected.
    model.setInt( propertyName, combo.getSelectionIndex() );
  }
}
