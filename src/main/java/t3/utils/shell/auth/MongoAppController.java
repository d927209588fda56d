package t3.utils.shell.auth;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import t3.utils.connman.Connection;
import t3.utils.settings.AppSettings;
import t3.utils.shellconfig.LegacyShell;
import t3.utils.shellconfig.MongoConfig;
import t3.utils.shellconfig.MongoConfigRegistry;

/**
 * Runs scripts in the MongoDB shell that the IntelliShell preferences name (mongosh by default),
 * connected to a connection's server with a database as the current one. Each script runs in its
 * own shell process; what it prints is its result.
 */
public class MongoAppController {
	/** The setting of the IntelliShell preferences that names the shell. */
	public static final String SHELL_SETTING = "intellishell.shell";
	/**
	 * Seconds a script may run before its shell process is killed.
	 */
	private static final int TIMEOUT_SECONDS = 30;

	private final Connection connection;
	private final String databaseName;
	private final String executable;

	public MongoAppController(Connection connection, String databaseName, String executable) {
		this.connection = connection;
		this.databaseName = databaseName;
		this.executable = executable;
	}

	/**
	 * A controller for the shell of the preferences (the legacy shell's prints with tojson); null
	 * when no shell is set and none is found on the PATH.
	 */
	public static MongoAppController forPreferences(Connection connection, String databaseName) {
		// With no setting, "path" gives the shell on the PATH. The bare "mongosh" that
		// DefaultShell returns when it finds none is checked against the working folder here, so
		// it gives null unless a file of that name sits there.
		MongoConfig config = MongoConfigRegistry.parse(AppSettings.getInstance().getStore().getString(SHELL_SETTING, "path"));
		if (config == null || !Files.isExecutable(Path.of(config.getPath()))) {
			return null;
		}
		// Bundled shells say themselves whether they are legacy. Any other shell is taken as
		// legacy when its last path element is exactly "mongo", and "mongosh" does not match.
		boolean legacy = config instanceof LegacyShell ? ((LegacyShell) config).isLegacyShell() : Path.of(config.getPath()).endsWith("mongo");
		return legacy ? new TojsonAppController(connection, databaseName, config.getPath())
				: new MongoAppController(connection, databaseName, config.getPath());
	}

	public Connection getConnection() {
		return connection;
	}

	public ShellStatus getStatus() {
		return new ShellStatus(databaseName, connection.isConnected());
	}

	/** Runs the script; a failed start, an error or a time-out gives a failure with its message. */
	public ScopeSelectorDialog execute(String script) {
		String uri = connection.getDetails().toUri(true).replaceFirst("^(mongodb(\\+srv)?://[^/?]*)/?[^?]*", "$1/" + databaseName);
		try {
			// --quiet and --norc keep banners and the rc file out of the output. Errors go into
			// the same stream, so the text holds whatever the script printed.
			Process process = new ProcessBuilder(executable, "--quiet", "--norc", uri, "--eval", script).redirectErrorStream(true).start();
			// Closing stdin gives the shell end of input, so it never waits for typed input.
			process.getOutputStream().close();
			// The output is read on a thread of its own while the time-out runs; the common pool
			// may be busy with long tasks, which would hold the output up.
			CompletableFuture<byte[]> reader = CompletableFuture.supplyAsync(() -> {
				try {
					return process.getInputStream().readAllBytes();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}, (task) -> new Thread(task, "Shell output reader").start());
			// The output is read while this waits, so a full pipe cannot keep the shell from
			// exiting.
			if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				// The killed process closes its pipe, which ends the reader; its partial output is
				// dropped.
				process.destroyForcibly();
				return new ScopeSelectorDialog(ScopeSelectorDialog.Status.FAILURE, "operation exceeded time limit");
			}
			// Waits for the rest of the output after the exit. A read error arrives here wrapped
			// in a CompletionException.
			byte[] output = reader.join();
			String text = new String(output, StandardCharsets.UTF_8);
			// The exit code alone decides the status; the text is the output either way.
			return new ScopeSelectorDialog(process.exitValue() == 0 ? ScopeSelectorDialog.Status.SUCCESS : ScopeSelectorDialog.Status.FAILURE, text);
		} catch (IOException e) {
			Logger.warn(e, "Can't run the shell " + executable);
			return new ScopeSelectorDialog(ScopeSelectorDialog.Status.FAILURE, e.getMessage());
		} catch (CompletionException e) {
			// The cause is the UncheckedIOException thrown by the reader.
			Logger.warn(e.getCause(), "Can't run the shell " + executable);
			return new ScopeSelectorDialog(ScopeSelectorDialog.Status.FAILURE, e.getCause().getMessage());
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers still see it.
			Thread.currentThread().interrupt();
			return new ScopeSelectorDialog(ScopeSelectorDialog.Status.FAILURE, "interrupted");
		}
	}
}
