package t3.utils.gui.dialogs.notify;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.notifications.Notifications;

/** Short notices over a window, such as the success of a command. */
public class Notifier {

    public static final Notifier INSTANCE = new Notifier();

    public void show(Shell shell, Severity severity, String message) {
        // The severity only selects the notification type.
        Notifications.DEFAULT.show(shell, severity.type, message);
    }
}
