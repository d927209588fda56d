package app.utils;

import java.util.Collection;

/** Something that stands for one or more columns of a SQL table. */
public interface ColumnInfo {

	/**
	 * The names of the columns this stands for, one or more.
	 */
	Collection<String> getColumnNames();
}
