package t3.utils.connman;

/**
 * A view whose connection list is narrowed by a {@link TypeViewerFilter}; the filter keeps a
 * reference to it.
 */
public interface ConnectionFilterOwner {
}
