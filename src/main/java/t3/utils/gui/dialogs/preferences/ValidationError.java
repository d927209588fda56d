package t3.utils.gui.dialogs.preferences;

/** Why a preferences page cannot be saved, and how to move the focus to the field at fault. */
public class ValidationError {

    public final String title;
    public final String description;
    /**
     * May be null; focus() then does nothing.
     */
    private final Runnable focus;

    public ValidationError(String title, String description, Runnable focus) {
        this.title = title;
        this.description = description;
        this.focus = focus;
    }

    /** Puts the focus on the field at fault. */
    public void focus() {
        if (focus != null) {
            focus.run();
        }
    }
}
