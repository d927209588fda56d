/*
 * Exposes a document count; ValidationListener.onSuccess receives its results as this type.
 */
package t3.utils.transfer;

public interface ByteCountable {
    int getDocCount();
}
