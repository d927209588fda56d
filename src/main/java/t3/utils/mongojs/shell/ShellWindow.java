package t3.utils.mongojs.shell;

/**
 * An editor whose scripts run in mongosh: its proposals are limited to what mongosh offers.
 */
public interface ShellWindow extends ShellTab {
}
