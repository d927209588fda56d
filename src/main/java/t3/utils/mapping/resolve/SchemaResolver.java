package t3.utils.mapping.resolve;

import java.util.List;

import t3.veltavio.SqlExecutionException;
import t3.veltavio.column.ColumnSource;

/** Finds the columns that a dataset's SQL gives. */
@FunctionalInterface
public interface SchemaResolver {
    /**
     * Takes a dataset's SQL; failure to read its columns surfaces as SqlExecutionException.
     */
    List<ColumnSource> resolve(String sql) throws SqlExecutionException;
}
