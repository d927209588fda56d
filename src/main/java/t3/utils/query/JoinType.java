/*
 * Join kinds. The translation rejects CROSS, and LEFT keeps unmatched documents.
 */
package t3.utils.query;

public enum JoinType {
    CROSS, INNER, LEFT
}
