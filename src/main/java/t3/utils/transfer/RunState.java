package t3.utils.transfer;

/**
 * Running states
 */
enum RunState {
    /**
     * A run is either in progress or not; there is no separate finished state.
     */
    NOT_RUNNING,
    RUNNING,
}
