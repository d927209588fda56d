package t3.utils.document.layout;

/**
 * A run of columns: its first column and its length.
 */
public final class Range {
    private final int start;
    private final int length;

    public Range(int start, int length) {
        this.start = start;
        this.length = length;
    }

    public int getStart() { return start; }
    public int getLength() { return length; }
    /**
     * The end is exclusive: start 3 with length 2 ends at 5.
     */
    public int getEnd() { return start + length; }
}
