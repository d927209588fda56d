/*
 * On each selection, reads the menu item's checked state, shows the toggled or plain
 * include-mapping icon to match it, and stores the same value in the mapping settings, so the icon
 * and the setting agree after a click.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.icons.IconName;
import t3.utils.gui.icons.IconLoader;

class IncludeMappingToggleListener extends SelectionAdapter {
  final MappingSettings settings;
  final MenuItem menuItem;

  IncludeMappingToggleListener(MappingSettings settings, MenuItem menuItem) {
    this.settings = settings;
    this.menuItem = menuItem;
  }

  @Override
  public void widgetSelected(final SelectionEvent e)
  {
    boolean selection = menuItem.getSelection();
    menuItem.setImage(IconLoader.load(selection ? IconName.IncludeMappingToggled : IconName.IncludeMapping));
    settings.setIncludeMapping(selection);
  }
}
