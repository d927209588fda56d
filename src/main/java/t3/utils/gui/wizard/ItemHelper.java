package t3.utils.gui.wizard;

/** A failure while checking a wizard page's values. */
public class ItemHelper extends Exception {

    private static final long serialVersionUID = 1L;

    public ItemHelper(String message) {
        super(message);
    }
}
