package t3.eldanex.gui;

/** Tab content that can save what it holds (the window's Save command). */
public interface Saveable {

    /**
     * Called by TabCommands.save for the active tab's content when that content is not disposed.
     */
    void save();
}
