package t3.utils.ar;

import utils.document.DocumentNode;

/**
 * Turns the value a user entered for a node into the value that is stored.
 */
@FunctionalInterface
public interface ValueHandler {
    /**
     * The node is the one the value was entered for; what is returned is stored in place of the
     * value.
     */
    Object apply(DocumentNode node, Object value);
}
