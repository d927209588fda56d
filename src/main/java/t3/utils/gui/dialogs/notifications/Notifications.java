package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

/**
 * Short messages that pop up over a window and hide by themselves, without blocking the user.
 */
public class Notifications {

    public static final Notifications DEFAULT = new Notifications();
    public static final Notifications INSTANCE = DEFAULT;

    public void show(Shell shell, NotificationType type, String message) {
        // A missing or closed shell drops the notification without a trace.
        if (shell == null || shell.isDisposed()) {
            return;
        }
        ToolTip tip = new ToolTip(shell, SWT.BALLOON | type.icon);
        tip.setMessage(message);
        tip.setAutoHide(true);
        var bounds = shell.getBounds();
        // The balloon points at the shell's centre, in display coordinates as getBounds gives
        // them.
        tip.setLocation(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
        tip.setVisible(true);
    }
}
