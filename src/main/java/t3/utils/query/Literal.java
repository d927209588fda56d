package t3.utils.query;

/**
 * A constant written in the SQL text: a string, number, TRUE, FALSE or NULL.
 */
public class Literal extends DocumentValue {
    public Literal(Object value) {
        // Null stands for SQL NULL; numbers arrive as Integer, Long or Double.
        super(value);
    }
}
