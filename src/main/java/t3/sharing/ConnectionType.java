/*
 * Names each kind of shared resource with a label and an icon. Resource documents hold the kind as
 * the constant's exact name, read back with valueOf, so renaming a constant breaks parsing of
 * stored documents.
 */
package t3.sharing;

import t3.utils.gui.icons.IconName;

/** The kinds of resources kept in shared folders and sent by quick share. */
public enum ConnectionType {
    MONGODB_CONNECTION("Connection", IconName.Server),
    SQL_CONNECTION("SQL connection", IconName.ServerSql),
    TASK("Task", IconName.Run),
    BOOKMARK("Query", IconName.LargeAggregateBookmark),
    UNKNOWN("Resource", IconName.Info);

    private final String description;
    private final IconName icon;

    ConnectionType(String description, IconName icon) {
        this.description = description;
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public IconName getIcon() {
        return icon;
    }
}
