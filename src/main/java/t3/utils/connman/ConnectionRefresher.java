package t3.utils.connman;

import org.eclipse.swt.widgets.Display;

import app.utils.NamedThread;

/**
 * Reads a connection's database list again in the background and then tells the listener, on the
 * UI thread.
 */
public class ConnectionRefresher {

    /** Told when a connection has been read again. */
    public interface Listener {
        void connectionRefreshed(Object source, Connection connection);
    }

    final Object source;
    final Listener listener;

    public ConnectionRefresher(Object source, Listener listener) {
        this.source = source;
        this.listener = listener;
    }

    /** Reads the connection's databases again, then runs the callback on the UI thread. */
    public void refresh(Connection connection, Object source, Runnable callback) {
        // Must be called on the UI thread, because getCurrent is null on any other thread.
        Display display = Display.getCurrent();
        new NamedThread(() -> {
            connection.refresh();
            // asyncExec on a disposed display throws, so the callback is dropped after shutdown.
            if (!display.isDisposed()) {
                display.asyncExec(callback);
            }
        }, "ConnectionRefresher").start();
    }

    /**
     * The caller passes the display, so this variant may be called from any thread. It reports to
     * the listener given at construction.
     */
    public void refresh(Connection connection, Display display) {
        new NamedThread(() -> {
            connection.refresh();
            if (!display.isDisposed()) {
                display.asyncExec(new ConnectionRefreshRunnable(this, connection));
            }
        }, "ConnectionRefresher").start();
    }
}
