package t3.utils.export.sqlimport;

import t3.utils.export.controls.SqlConnectionSelector;

/** The buttons of the SQL import's source connection: choose one, or let it go. */
class SourceConnectionListener implements SqlConnectionSelector.Listener {

    final SqlImportTab owner;

    SourceConnectionListener(SqlImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void choose() {
        // Choosing takes the source from another tab; clearing resets this tab's source.
        owner.loadSourceFromTab();
    }

    @Override
    public void clear() {
        owner.resetSource();
    }
}
