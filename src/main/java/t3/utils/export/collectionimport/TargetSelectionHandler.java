package t3.utils.export.collectionimport;

import app.utils.export.DescriptionSource;
import t3.utils.connman.ConnectionRegistry;

/** The JSON import's target connection as its selector shows it, with what is wrong with it. */
class TargetSelectionHandler implements DescriptionSource {

    final JsonImportTab owner;

    TargetSelectionHandler(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public String describe() {
        // Shows the connection's name, since each source row carries its own target database and
        // collection.
        return owner.targetConnection == null ? null : owner.targetConnection.getSettings().getDisplayName();
    }

    @Override
    public String getErrorMessage() {
        // Checked on every call, so a connection deleted in the manager shows as an error when
        // next asked.
        if (owner.targetConnection != null && ConnectionRegistry.getInstance().find(owner.targetConnection.getId()) == null) {
            return "The target connection is no longer saved in the connection manager.";
        }
        return null;
    }
}
