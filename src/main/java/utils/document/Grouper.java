package utils.document;

/**
 * What puts documents into groups, such as the key of a $group stage.
 */
@FunctionalInterface
public interface Grouper {
    /** Short text naming the groups, e.g. "by status". */
    String describe();
}
