package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.SWT;

/**
 * How serious a notification is, with the icon it shows.
 */
public enum NotificationType {
    INFO(SWT.ICON_INFORMATION),
    WARNING(SWT.ICON_WARNING),
    ERROR(SWT.ICON_ERROR);

    /**
     * An SWT ICON_ constant, OR-ed into the balloon's style.
     */
    final int icon;

    NotificationType(int icon) {
        this.icon = icon;
    }
}
