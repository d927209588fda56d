/*
 * Handles a click on a dropdown tool item. A click on the arrow opens the given menu just below
 * the item. A click on the item body runs the screen's default action. In both cases the screen's
 * focus area is first set to the top-level tab.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.actions.ActionRunner;
import t3.utils.gui.FocusArea;

class DropdownSelectionListener extends SelectionAdapter {
  final ToolItem dropdownItem;
  final ToolBar toolBar;
  final Menu dropdownMenu;
  final Screen screen;

  DropdownSelectionListener(final Screen screen, final ToolItem dropdownItem, final ToolBar toolBar, final Menu dropdownMenu) {
    this.screen = screen;
    this.dropdownItem = dropdownItem;
    this.toolBar = toolBar;
    this.dropdownMenu = dropdownMenu;
  }

  @Override
  public void widgetSelected(SelectionEvent ev) {
    // Remember the focus area
    screen.focusArea = FocusArea.TOP_LEVEL_TAB;

    // SWT sets detail to SWT.ARROW when the arrow part of a DROP_DOWN tool item is clicked. Any
    // other value means the item body was clicked.
    if (ev.detail == SWT.ARROW) {
      // Show the dropdown menu below the item
      Rectangle bounds = dropdownItem.getBounds();
      Point point = new Point(bounds.x, bounds.y + bounds.height);
      // Item bounds are relative to the toolbar, so the point under the item is converted to
      // display coordinates for Menu.setLocation. For example, bounds (10, 2, 30, 24) give (10,
      // 26) before conversion.
      point = toolBar.toDisplay(point);
      dropdownMenu.setLocation(point.x, point.y);
      dropdownMenu.setVisible(true);

    } else {
      // Run default
      ActionRunner.runDefault(screen);
    }
  }
}
