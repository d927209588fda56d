package t3.eldanex.gui;

/** The order of a collection scan hint ({@code $natural: 1} or {@code -1}). */
enum NaturalScanDirection {
    NATURAL("forward (natural order)"),
    REVERSE("reverse (reverse natural order)");

    private final String text;

    NaturalScanDirection(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // fromString matches this text, so changing it changes what is read back.
        return text;
    }

    /** The direction shown as the text, {@code null} for other text. */
    static NaturalScanDirection fromString(String text) {
        // Exact, case-sensitive match on the shown text.
        for (NaturalScanDirection direction : values()) {
            if (direction.text.equals(text)) {
                return direction;
            }
        }
        return null;
    }
}
