package t3.utils.gui.dialogs.notifications;

/** A message to pop up: its kind, title and text. */
public class Notification {

    /**
     * Package-private fields, read by UINotifications.
     */
    final NotificationType type;
    final String title;
    final String message;

    public Notification(NotificationType type, String title, String message) {
        this.type = type;
        this.title = title;
        this.message = message;
    }
}
