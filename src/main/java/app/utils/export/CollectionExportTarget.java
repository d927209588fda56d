/*
 * Describes a collection export target by keeping a connection, a database name and a collection
 * name in the first, second and third slots of an ExportTargetData and reading them back with
 * casts. Instances come from create or fromData. toString and appendTo build a readable summary,
 * and equality compares the connection's database object plus both names.
 */
package app.utils.export;

import java.util.Objects;

import app.utils.ExportTargetData;
import t3.utils.connman.Connection;

public final class CollectionExportTarget extends AbstractExportTarget {
    
    private CollectionExportTarget(ExportTargetData data) {
        super(data);
    }
    
    public String getDisplayName() {
        // The connection must sit in the first slot; any other object there makes this cast throw
        // ClassCastException.
        return ((Connection) ((ExportTargetData) data).first).getDatabase().describe(true);
    }
    
    public Connection getCollection() {
        return (Connection) ((ExportTargetData) data).first;
    }
    
    public String getDatabaseName() {
        return (String) ((ExportTargetData) data).second;
    }
    
    public String getCollectionName() {
        return (String) ((ExportTargetData) data).third;
    }
    
    @Override
    public void appendTo(StringBuilder sb) {
        sb.append("Export to collection:\n\t");
        sb.append(toString());
        sb.append("\n");
    }
    
    @Override
    public String toString() {
        // Example: database shop and collection orders give "shop.orders  @  " followed by the
        // display name, with two spaces on each side of the at sign.
        return String.format("%s.%s  @  %s", getDatabaseName(), getCollectionName(), getDisplayName());
    }
    
    static public CollectionExportTarget fromData(ExportTargetData data) {
        return new CollectionExportTarget(data);
    }
    
    static public CollectionExportTarget create(Connection server, String databaseName, String collectionName) {
        return fromData(new ExportTargetData(server, databaseName, collectionName));
    }

    @Override
    public int hashCode() {
        // Hashes the connection's database rather than the connection itself, matching equals, so
        // targets on connections with equal database objects hash alike.
        return Objects.hash(getCollection().getDatabase(), getDatabaseName(), getCollectionName());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CollectionExportTarget
                && Objects.equals(this.getCollection().getDatabase(), ((CollectionExportTarget) obj).getCollection().getDatabase())
                && Objects.equals(this.getDatabaseName(), ((CollectionExportTarget) obj).getDatabaseName())
                && Objects.equals(this.getCollectionName(), ((CollectionExportTarget) obj).getCollectionName());
    }
}
