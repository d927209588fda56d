/*
 * Toggles the screen's retainTabs flag on each press and swaps the button icon to match. It then
 * stores the new value in the application controller, persists it right away, and refreshes the
 * screen layout.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.app.MongoAppController;
import t3.utils.gui.FocusArea;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

class RetainTabsToggleListener extends SelectionAdapter {
  final Screen screen;

  RetainTabsToggleListener(final Screen screen) {
    this.screen = screen;
  }
  @Override
  public void widgetSelected(SelectionEvent ev) {
    screen.focusArea = FocusArea.TOP_LEVEL_TAB;

    screen.retainTabs = !screen.retainTabs;
    screen.retainTabsButton.setImage(IconLoader.load(screen.retainTabs ? IconName.RetainTabsToggled : IconName.RetainTabs));

    // Keeps the controller's copy equal to the screen's flag before persisting.
    MongoAppController.getInstance().setRetainTabs(screen.retainTabs);
    MongoAppController.getInstance().persist();

    screen.refreshLayout();
  }
}
