/*
 * Labels each tree node through Connection.describe, using the connection in parent.connections
 * whose id equals the node's connection id, plus the node's database and collection names. Ids are
 * compared with Objects.equals, so two null ids match; when no connection matches, describe
 * receives null.
 */
package app.torbetra;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import t3.compare.model.CollectionSettings;
import t3.app.torbetra.model.CollectionNode;
import t3.utils.connman.Connection;
import t3.utils.widgets.StyledLabelProvider;

class TreeLabelProvider extends StyledLabelProvider
{
    final QueryType parent;

    TreeLabelProvider( QueryType parent )
    {
        this.parent = parent;
    }


    public StyledString getStyledText( Object element )
    {
        CollectionNode collectionNode = (CollectionNode) element;

        CollectionSettings settings = collectionNode.getSettings();
        Connection connection = null;

        // the last connection whose id matches wins
        for ( Connection conn : (List<Connection>) this.parent.connections )
        {
            if ( Objects.equals( settings.getConnectionId(),
                                 conn.getId() ) )
            {
                connection = conn;
            }
        }

        return Connection.describe(
            connection,
            settings.getDatabaseName(),
            settings.getCollectionName() );
    }
}
