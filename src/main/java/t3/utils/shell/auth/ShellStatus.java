package t3.utils.shell.auth;

import java.util.Objects;

/**
 * The state of a shell that cached answers depend on: its current database and whether its
 * connection is open. Two equal states give the same answers.
 */
public final class ShellStatus {
	private final String databaseName;
	private final boolean connected;

	public ShellStatus(String databaseName, boolean connected) {
		this.databaseName = databaseName;
		this.connected = connected;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public boolean equals(Object o) {
		// Both fields count, so the same database with its connection closed is a different state
		// and does not match answers cached while it was open.
		return o instanceof ShellStatus s && Objects.equals(databaseName, s.databaseName) && connected == s.connected;
	}

	@Override
	public int hashCode() {
		return Objects.hash(databaseName, connected);
	}

	@Override
	public String toString() {
		// E.g. "test", or "test (closed)" when not connected.
		return databaseName + (connected ? "" : " (closed)");
	}
}
