package t3.utils.gui;

/**
 * Content that may ask before it is closed (e.g. about unsaved changes). The four names below are
 * the same question; each falls back to the next, so implementing one of them is enough. The
 * answer is whether closing may go on.
 */
public interface CloseConfirmable {

    /**
     * Overriding one method ends the chain there; the flag is passed on unchanged whatever each
     * name calls it.
     */
    default boolean closeWithConfirmation(boolean autoConfirm) {
        return close(autoConfirm);
    }

    default boolean close(boolean confirm) {
        return confirmClose(confirm);
    }

    default boolean confirmClose(boolean confirmed) {
        return onClose(confirmed);
    }

    /** The last fallback: content that asks nothing may always be closed. */
    default boolean onClose(boolean forceClose) {
        return true;
    }
}
