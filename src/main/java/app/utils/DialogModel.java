package app.utils;

/**
 * What a dialog is opened with and what the user chose in it: its title, and whether it was
 * cancelled.
 */
public class DialogModel {

    public String title;

    /**
     * Stays false unless set, so a new model counts as not cancelled.
     */
    public boolean cancelled;
}
