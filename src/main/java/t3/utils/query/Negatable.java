package t3.utils.query;

/**
 * A condition that knows the condition meaning its opposite.
 */
public interface Negatable {
    FilterExpression getNegation();

    default boolean hasNegation() {
        // False for conditions that were given no opposite.
        return getNegation() != null;
    }
}
