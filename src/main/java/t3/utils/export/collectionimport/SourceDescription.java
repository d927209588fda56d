/*
 * Describes the collection import tab's source by reading that tab's fields on each call, and
 * flags a source connection that the registry no longer holds.
 */
package t3.utils.export.collectionimport;

import app.utils.export.DescriptionSource;
import t3.utils.connman.ConnectionRegistry;

/** The collection import's source as its selector shows it, with what is wrong with it. */
class SourceDescription implements DescriptionSource {

    final CollectionImportTab owner;

    SourceDescription(CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public String describe() {
        // Returns null when no database is chosen.
        return owner.sourceDatabase == null ? null : owner.sourceDatabase + "." + owner.sourceCollection;
    }

    @Override
    public String getErrorMessage() {
        // With no source connection set, no error is reported.
        if (owner.sourceConnection != null && ConnectionRegistry.getInstance().find(owner.sourceConnection.getId()) == null) {
            return "The source connection is no longer saved in the connection manager.";
        }
        return null;
    }
}
