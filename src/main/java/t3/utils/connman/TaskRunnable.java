/*
 * Runnable marker type for tasks; it adds no methods of its own.
 */
package t3.utils.connman;

@FunctionalInterface
public interface TaskRunnable extends Runnable {

}
