/*
 * Describes a MongoDB source that is the result of a query on one collection. The filter,
 * projection and sort are kept as text beside the database and collection that ConnectionInfo
 * holds. ExportUnit copies these three strings into its transfer settings when it is built, and
 * getDetails and getSummary give the text shown for the source.
 */
package t3.utils.export.sources;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.utils.export.c.ConnectionInfo;
import t3.utils.export.c.ConnectionType;

/** A query's result as a source: the collection and the query's filter, projection and sort. */
public class CompositeConnectionInfo extends ConnectionInfo {

    private final String filter;
    private final String projection;
    private final String sort;

    public CompositeConnectionInfo(UUID id, String databaseName, String collectionName, String filter, String projection, String sort) {
        super(ConnectionType.MONGODB, id, databaseName, collectionName);
        this.filter = filter;
        this.projection = projection;
        this.sort = sort;
    }

    public String getFilter() {
        return filter;
    }

    public String getProjection() {
        return projection;
    }

    public String getSort() {
        return sort;
    }

    @Override
    public String getDetails() {
        List<String> lines = new ArrayList<>();
        // A null or blank filter is shown as "{}", so the Query line is always present, while the
        // projection and sort lines appear only when set. For example, filter null and sort "{a:
        // 1}" give "Query: {}\nSort: {a: 1}".
        lines.add("Query: " + (filter == null || filter.isBlank() ? "{}" : filter));
        if (projection != null && !projection.isBlank()) {
            lines.add("Projection: " + projection);
        }
        if (sort != null && !sort.isBlank()) {
            lines.add("Sort: " + sort);
        }
        return String.join("\n", lines);
    }

    @Override
    public String getSummary() {
        return "Query result of " + getPath();
    }
}
