package t3.utils.mongojs.shell;

/**
 * An editor whose scripts run in the legacy mongo shell: its proposals are limited to what that
 * shell offers.
 */
public interface LegacyShellWindow extends ShellTab {
}
