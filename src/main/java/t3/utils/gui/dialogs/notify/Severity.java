/*
 * Maps notice severities onto notification types; SUCCESS shows as an information balloon.
 */
package t3.utils.gui.dialogs.notify;

import t3.utils.gui.dialogs.notifications.NotificationType;

/** How a notice is shown. */
public enum Severity {
    SUCCESS(NotificationType.INFO);

    final NotificationType type;

    Severity(NotificationType type) {
        this.type = type;
    }
}
