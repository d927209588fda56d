/*
 * Gives the SQL import's target as "database.collection" and reports an error when the target
 * connection is no longer in ConnectionRegistry.
 */
package t3.utils.export.sqlimport;

import app.utils.export.DescriptionSource;
import t3.utils.connman.ConnectionRegistry;

/** The SQL import's target as its selector shows it, with what is wrong with it. */
class ImportTargetHandler implements DescriptionSource {

    final SqlImportTab owner;

    ImportTargetHandler(SqlImportTab owner) {
        this.owner = owner;
    }

    @Override
    public String describe() {
        return owner.importUnit.getTargetDatabase() + "." + owner.importUnit.getTargetCollection();
    }

    @Override
    public String getErrorMessage() {
        // The registry is checked only when a target connection is set, so with none chosen the
        // result is null, meaning no error.
        if (owner.targetConnection != null && ConnectionRegistry.getInstance().find(owner.targetConnection.getId()) == null) {
            return "The target connection is no longer saved in the connection manager.";
        }
        return null;
    }
}
