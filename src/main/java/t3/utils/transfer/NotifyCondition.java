package t3.utils.transfer;

/**
 * Conditions for sending a notification
 */
public enum NotifyCondition {
    /**
     * Each constant selects which transfer outcomes trigger a notification.
     */
    ON_COMPLETED,
    ON_ABORTED,
    ON_FAILED,
    ALL
}
