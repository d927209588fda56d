/*
 * Receives how a validation run ended: success with a count, cancellation, or an error.
 */
package t3.utils.transfer;

public interface ValidationListener {
    void onSuccess (ByteCountable result);
    void onCancelled ();
    void onError (Throwable err);
}
