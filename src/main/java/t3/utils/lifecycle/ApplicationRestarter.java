package t3.utils.lifecycle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.AppWindow;

/**
 * Starts the program anew, or brings its main window up to date, after the account or licence
 * changed.
 */
public final class ApplicationRestarter {

    private static final ApplicationRestarter INSTANCE = new ApplicationRestarter();

    private ApplicationRestarter() {
    }

    public static ApplicationRestarter getInstance() {
        return INSTANCE;
    }

    /** Starts the program again with this run's command line and ends this run. */
    public void restartApplication() {
        // Command and arguments are what the platform reports, and either may be absent.
        ProcessHandle.Info info = ProcessHandle.current().info();
        List<String> command = new ArrayList<>();
        info.command().ifPresent(command::add);
        info.arguments().ifPresent(arguments -> command.addAll(List.of(arguments)));
        // An empty command makes start throw IndexOutOfBoundsException; on any failure this run
        // logs it and keeps going.
        try {
            new ProcessBuilder(command).inheritIO().start();
        } catch (IOException | IndexOutOfBoundsException e) {
            Logger.error(e, "The program could not be started again");
            return;
        }
        // Reached only once the new process has started.
        System.exit(0);
    }

    public void reloadMainWindow() {
        AppWindow window = AppWindow.getInstance();
        // Without a main window there is nothing to reload.
        if (window != null) {
            window.reload();
        }
    }
}
