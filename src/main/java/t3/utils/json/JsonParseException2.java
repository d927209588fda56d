package t3.utils.json;

/**
 * A JSON text that cannot be read, with the character position (0-based) and the line and column
 * (1-based) where reading stopped.
 */
public class JsonParseException2 extends RuntimeException {
    private final int position;
    private final int line;
    private final int column;

    public JsonParseException2(String message, int position, int line, int column) {
        super(message);
        this.position = position;
        this.line = line;
        this.column = column;
    }

    public int getPosition() {
        return position;
    }

    public int getOffset() {
        return position;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }
}
