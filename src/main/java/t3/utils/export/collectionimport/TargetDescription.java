/*
 * Describes the collection import's target from the owning tab's fields as "database.collection",
 * or null when no database is chosen, and reports an error when the tab's target connection id is
 * no longer found in the ConnectionRegistry.
 */
package t3.utils.export.collectionimport;

import app.utils.export.DescriptionSource;
import t3.utils.connman.ConnectionRegistry;

/** The collection import's target as its selector shows it, with what is wrong with it. */
class TargetDescription implements DescriptionSource {

    final CollectionImportTab owner;

    TargetDescription(CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public String describe() {
        // For example database "shop" and collection "users" give "shop.users"; only the database
        // decides whether there is a description at all.
        return owner.targetDatabase == null ? null : owner.targetDatabase + "." + owner.targetCollection;
    }

    @Override
    public String getErrorMessage() {
        // With no target connection chosen there is no error to report; only a chosen connection
        // missing from the registry gives one.
        if (owner.targetConnection != null && ConnectionRegistry.getInstance().find(owner.targetConnection.getId()) == null) {
            return "The target connection is no longer saved in the connection manager.";
        }
        return null;
    }
}
