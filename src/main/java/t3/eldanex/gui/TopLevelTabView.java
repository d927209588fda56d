package t3.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.aq.tabs.ConnectionTabBase;
import t3.utils.connman.Connection;
import t3.utils.gui.TabKind;

/**
 * A tab that shows one collection of a connection; it can open further tabs on the collection.
 */
public abstract class TopLevelTabView extends ConnectionTabBase {

    protected final String databaseName;
    /**
     * Not final, unlike the database name, so subclasses may assign another collection.
     */
    protected String collectionName;
    /** The part of the tab used last. */
    TabKind tabKind = TabKind.RESULTS_TAB;

    protected TopLevelTabView(Composite parent, int style, Connection connection, String databaseName, String collectionName) {
        super(parent, style, connection);
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getConnectionName() {
        // Null when the tab has no connection, rather than failing.
        return getConnection() == null ? null : getConnection().getName();
    }

    /** Opens collection tabs. */
    public abstract TabController getTabController();

    /** The tab takes the color set for its collection (or database, or connection). */
    @Override
    public String[] getColorKey() {
        // Two keys, database name first and then collection name; either may be null.
        return new String[] { databaseName, collectionName };
    }
}
