/*
 * Runnable that delivers one refresh notification: run passes the refresher's source and the held
 * connection to the refresher's listener.
 */
package t3.utils.connman;

class ConnectionRefreshRunnable implements Runnable {

    ConnectionRefreshRunnable(ConnectionRefresher refresher, Connection connection) {
        this.refresher = refresher;
        this.connection = connection;
    }

    @Override
    public void run() {
        refresher.listener.connectionRefreshed(refresher.source, connection);
    }

    final ConnectionRefresher refresher;

    final Connection connection;
}
