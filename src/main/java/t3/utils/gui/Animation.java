package t3.utils.gui;

/**
 * The animations an {@link AnimatedLabel} can show, with their size in pixels.
 */
public enum Animation {
    /**
     * The side of the square the indicator takes and draws in.
     */
    Spinner16x16(16);

    private final int size;

    Animation(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
