package t3.tools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

/** A running tool: its output (standard output and error merged) and its end. */
public class ToolProcess {

    private final String commandName;
    private final Process process;
    private final Path result;

    ToolProcess(String commandName, Process process, Path result) {
        this.commandName = commandName;
        this.process = process;
        this.result = result;
    }

    public String getCommandName() {
        return commandName;
    }

    public InputStream getInputStream() {
        // Both standard output and error arrive here. The stream must be read on, or the tool may
        // block once the pipe is full.
        return process.getInputStream();
    }

    /** Runs the listener once the process has ended. */
    public void addExitListener(Runnable listener) {
        // The listener may run on a background thread, or at once on the caller if the process has
        // already ended; SWT calls in it need the display's thread.
        process.onExit().thenRun(listener);
    }

    public boolean isAlive() {
        return process.isAlive();
    }

    public int waitFor() throws InterruptedException {
        return process.waitFor();
    }

    public void destroy() {
        // This only asks the process to end; waitFor or an exit listener tells when it has.
        process.destroy();
    }

    public void close() {
        try {
            // This closes the pipes only and does not end the process; a failure to close is only
            // logged.
            process.getInputStream().close();
            process.getOutputStream().close();
        } catch (IOException e) {
            Logger.debug(e);
        }
    }

    /** The file or folder the tool wrote, null when it writes none. */
    public Path getResult() {
        return result;
    }
}
