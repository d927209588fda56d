package t3.eldanex.gui;

/** Opens tabs on collections. */
public interface TabController {

    /** Opens another tab on the collection of the open connection of that name. */
    void openTab(String connectionName, String databaseName, String collectionName);
}
