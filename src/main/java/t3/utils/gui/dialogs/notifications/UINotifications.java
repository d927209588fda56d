/*
 * Sends a notification to the shared balloon popup over the main window, with the title and
 * message on separate lines.
 */
package t3.utils.gui.dialogs.notifications;

import t3.eldanex.gui.AppWindow;

/** Pops notifications up over the main window. */
public class UINotifications {

    public static final UINotifications INSTANCE = new UINotifications();

    public void show(Notification notification) {
        Notifications.DEFAULT.show(AppWindow.getShell(), notification.type, notification.title + "\n" + notification.message);
    }
}
