/*
 * Holds a connection together with a view name in final fields; the no-argument constructor leaves
 * both null.
 */
package eldanex.mongodb.app;

import t3.utils.connman.Connection;

class ConnectionTarget {

    private final Connection connection;
    private final String viewName;

    public ConnectionTarget(final Connection connection, final String viewName) {
        this.connection = connection;
        this.viewName = viewName;
    }

    public ConnectionTarget() {
        this.connection = null;
        this.viewName = null;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getViewName() {
        return viewName;
    }

    /**
     * False if either part is null, so a target from the no-argument constructor is never valid.
     */
    public boolean isValid() {
        return connection != null && viewName != null;
    }
}
