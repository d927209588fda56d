package t3.eldanex.gui;

/** Content that runs work in the background and takes no new work meanwhile. */
public interface ProcessingGuard {

    /** Whether the content's work is still running. */
    boolean isBusy();
}
