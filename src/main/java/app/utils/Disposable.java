package app.utils;

/**
 * A tab's content that takes the settings of a dialog when the user applies them.
 */
public interface Disposable {

    /** Takes the applied settings; content that keeps none of them ignores the call. */
    default void applySettings(DialogModel settings) {
    }
}
