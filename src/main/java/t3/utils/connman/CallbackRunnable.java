/*
 * Runnable marker type for callbacks; it adds no methods of its own.
 */
package t3.utils.connman;

@FunctionalInterface
public interface CallbackRunnable extends Runnable {

}
