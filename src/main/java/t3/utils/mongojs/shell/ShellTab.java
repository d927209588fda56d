package t3.utils.mongojs.shell;

import java.util.Map;

import t3.utils.connman.version.ServerVersion;

/**
 * What a completion provider takes from the editor it serves: the server's version and the fields
 * the editor knows, by dotted parent path ("" for the top level).
 */
public interface ShellTab {
	ServerVersion getServerVersion();

	/**
	 * Raw Map: this interface fixes no key or value types.
	 */
	Map getFieldMap();
}
