/*
 * Holds the state the export window's parts share. The connection starts as null until one is set,
 * and the items list is handed out directly, so callers add to it and read from it in place.
 */
package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sqlexport.ExportItem;
import t3.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnection;

/** The export to SQL being set up: the SQL connection and schema, and the collections' exports. */
class MappingModel {
	private SqlConnection connection;
	private String schema;
	private final List<ExportItem> items = new ArrayList<>();

	SqlConnection getConnection() {
		return connection;
	}

	void setConnection(SqlConnection connection) {
		this.connection = connection;
	}

	String getSchema() {
		return schema;
	}

	void setSchema(String schema) {
		this.schema = schema;
	}

	List<ExportItem> getItems() {
		return items;
	}

	SqlFormat getFormat() {
		// Until a connection is set, the SQL is formatted as PostgreSQL; after that, the
		// connection's dialect decides.
		return connection == null ? SqlFormat.POSTGRESQL : connection.getSettings().getDialect();
	}

	void setIncluded(boolean included) {
		// Ticks or unticks every mapping of every item at once.
		items.forEach(i -> i.getMappings().forEach(m -> m.setIncluded(included)));
	}
}
