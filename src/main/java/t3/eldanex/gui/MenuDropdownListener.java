package t3.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

/**
 * Support class to handle opening dropdown menus from toolbar buttons when they're clicked.
 */
class MenuDropdownListener extends MouseAdapter {

    final Menu menu;
    final ToolbarButton button;

    MenuDropdownListener(ToolbarButton button, Menu menu) {
        this.button = button;
        this.menu = menu;
    }

    // Opens the menu underneath the toolbar button
    public void mouseDown(MouseEvent e) {
        // Bounds are relative to the parent, so they are converted to screen coordinates before
        // placing the menu.
        Rectangle boundary = button.buttonControl.getBounds();
        Point screenCoords = button.buttonControl.getParent().toDisplay(new Point(boundary.x, boundary.y));
        // Offset down by the button height so the menu opens just below it, e.g. y 40 + height 24
        // opens at 64.
        menu.setLocation(screenCoords.x, screenCoords.y + boundary.height);
        menu.setVisible(true);
    }


}
