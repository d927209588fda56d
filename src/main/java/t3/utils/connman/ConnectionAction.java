package t3.utils.connman;

/**
 * An enumeration of actions that can be performed on a connection.
 *
 */
public enum ConnectionAction {

    /**
     * Establish a connection.
     */
    CONNECT,

    /**
     * Establish a connection directly.
     */
    DIRECT_CONNECT,

    /**
     * Has no description, and its use is not visible in the code shown here.
     */
    CONNECT_EDIT_TASK,

    /**
     * Perform a connection test.
     */
    TEST_CONNECTION,

    /**
     * Connect from welcome tab.
     */
    RECENT_CONNECTION_WELCOME_TAB,

    /**
     * Connect from recent list.
     */
    RECENT_CONNECTION,

    /**
     * Has no description, and its use is not visible in the code shown here.
     */
    QUICK_CONNECT,

    /**
     * Connect from my resources list.
     */
    MY_RESOURCES;
}
