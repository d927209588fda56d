/*
 * Answers completion queries without a shell, from one connection, database and collection fixed
 * at construction. Database and collection lookups each return one item for those fixed names,
 * whatever is asked. Server and version info come straight from the connection, and every sample
 * request calls SampleDocumentLoader for the fixed collection with a count of 10, with nothing
 * cached. getDocuments always returns a new empty root.
 */
package t3.utils.auth.parse;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import app.utils.SqlTypeHolder;
import t3.utils.connman.Connection;
import t3.utils.connman.server.ServerInfo;

public class OfflineCompleter extends TabItem {
    private final Connection connection;
    private final String databaseName;
    private final String collectionName;

    public OfflineCompleter(final Connection connection, final String databaseName, final String collectionName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public List getDatabaseNames() {
        // Unlike the shell-backed completer, these items carry no resolver suppliers.
        return List.of(new SqlTypeHolder(databaseName, "database-name"));
    }

    @Override
    public ServerInfo getVersionInfo(String databaseExpression) {
        return connection.getServerInfo();
    }

    @Override
    public ServerInfo getServerInfo(String databaseExpression) {
        return connection.getServerInfo();
    }

    @Override
    public List getCollectionNames2(String databaseExpression) {
        return List.of(new SqlTypeHolder(collectionName, "collection-name"));
    }

    @Override
    public List getCollectionNamesByDatabase(String databaseName) {
        // Builds the same sibling-database expression as the shell-backed completer, but
        // getCollectionNames2 here ignores it.
        return getCollectionNames2("db.getSiblingDB(\"" + StringEscapeUtils.escapeEcmaScript(databaseName) + "\")");
    }

    @Override
    public utils.document.DocumentRoot getSampleDocuments(String collectionExpression) {
        return createSampleDocuments();
    }

    @Override
    public utils.document.DocumentRoot getCollectionSample(String databaseName, String collectionName) {
        return createSampleDocuments();
    }

    @Override
    public utils.document.DocumentRoot getCollectionExpressionSample(String databaseExpression, String collectionName) {
        return createSampleDocuments();
    }

    @Override
    public utils.document.DocumentRoot getDocuments() {
        return new utils.document.DocumentRoot();
    }

    private utils.document.DocumentRoot createSampleDocuments() {
        // The arguments of the sample methods are ignored, and a new load runs on each call.
        return SampleDocumentLoader.load(connection, databaseName, collectionName, 10);
    }
}
