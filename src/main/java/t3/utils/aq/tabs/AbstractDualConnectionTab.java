package t3.utils.aq.tabs;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.AppWindow;
import eldanex.mongodb.app.ConnectionStore;
import t3.utils.state.SettingsMap;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.export.messages.ConnectionMessages;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.widgets.WidgetUtils;

/**
 * A tab working with a source and a target connection
 */
public abstract class AbstractDualConnectionTab extends TabContentComposite
{

    /**
     * The target connection
     */
    private Connection targetConnection;

    /**
     * The target connection ID
     */
    private UUID targetId = null;

    /**
     * The source connection
     */
    private Connection sourceConnection;

    /**
     * The source connection ID
     */
    private UUID sourceId = null;

    /**
     * Creates a tab with a target and a source connection.
     *
     * @param parent     The parent composite
     * @param style      The style
     * @param targetConn The target connection
     * @param srcConn    The source connection
     */
    public AbstractDualConnectionTab(Composite parent, int style, Connection targetConn, Connection srcConn)
    {
        super(parent, style);
        this.targetConnection = targetConn;
        this.sourceConnection = srcConn;

    }

    /**
     * Stores the ids and server versions of the source and target connections
     *
     * @param params the params to store them in
     */
    protected void saveConnectionInfo(SettingsMap params)
    {
        Connection source = getSourceConnection();
        if (source != null)
        {
            params.set("source.connectionId", source.getId().toString());
            params.set("source.serverVersion", source.getServerInfo().getVersion());
        }

        Connection target = getTargetConnection();
        if (target != null)
        {
            params.set("target.connectionId", target.getId().toString());
            params.set("target.serverVersion", target.getServerInfo().getVersion());
        }
    }

    /**
     * Resolves the live connection for the given ID.
     *
     * @param connectionId   The connection ID
     * @param messageKey     The key used for the error messages
     * @param idConsumer     Receives the connection ID
     * @param connectionConsumer Receives the resolved connection
     *
     * @return the connection, or null if it could not be resolved
     */
    private Connection resolveConnection(UUID connectionId, String messageKey, Consumer idConsumer, Consumer connectionConsumer)
    {
        // A null id returns null without a message and leaves the stored id and connection
        // unchanged.
        if (connectionId == null)
            return null;

        // The id is recorded before lookup, so it is kept even when resolving fails.
        idConsumer.accept(connectionId);        
        ConnectionTabBase.prepareConnection(connectionId);

        ConnectionRegistry registry = ConnectionRegistry.getInstance();

        if (registry.contains(connectionId))
        {
            Connection connection = AppWindow.getInstance().getConnectionStore().findConnection(connectionId, false);

            if (connection != null)
            {
                connectionConsumer.accept(connection);
                return connection;
            }

            MessageBoxes.showError(AppWindow.getShell(), ConnectionMessages.errorTitleForKey(messageKey), ConnectionMessages.errorMessageForKey(messageKey));
        }
        else
        {
            MessageBoxes.showError(AppWindow.getShell(), ConnectionMessages.missingTitleForKey(messageKey), ConnectionMessages.missingMessageForKey(messageKey));
        }
        
        return null;
    }
    
    protected final Connection connectSource(UUID connectionId)
    {
        return resolveConnection(connectionId, "source", (Consumer<UUID>) this::setSourceId, (Consumer<Connection>) this::setSourceConnection);
    }
    
    /**
     * Resolves the target connection by a given ID
     *
     * @param connectionId   The connection id
     *
     * @return the connection, or null if it could not be resolved
     */
    protected final Connection connectTarget(UUID connectionId)
    {
        return resolveConnection(connectionId, "target", (Consumer<UUID>) this::setTargetId, (Consumer<Connection>) this::setTargetConnection);
    }
    
    protected final void withSource(UUID id, Consumer consumer)
    {
        deferAction(() ->
        {
            Connection connection = connectSource(id);
            if ((connection == null) || (consumer == null))
                return;

            consumer.accept(connection);
        });
    }    
    
    protected final void withTarget(UUID id, Consumer consumer)
    {
        deferAction(() ->
        {
            Connection connection = connectTarget(id);
            if ((connection == null) || (consumer == null))
                return;

            consumer.accept(connection);
        });
    }
    
    /**
     * Opens the saved connection first, like connectAndRun; does not null-check the connection
     * from the store, so the consumer may receive null.
     */
    private void notifyConnection(UUID connectionId, Consumer consumer, String messageKey)
    {
        if (connectionId == null)
            return;
        ConnectionTabBase.prepareConnection(connectionId);

        ConnectionRegistry registry = ConnectionRegistry.getInstance();

        if (registry.contains(connectionId))
        {
            ConnectionStore store = AppWindow.getInstance().getConnectionStore();
            Connection connection = store.findConnection(connectionId, false);

            consumer.accept(connection);
        }
        else
        {
            MessageBoxes.showError(AppWindow.getShell(), ConnectionMessages.missingTitleForKey(messageKey), ConnectionMessages.missingMessageForKey(messageKey));
        }
    }

    /**
     * Resolves both connections asynchronously and passes each to its callback
     *
     * @param srcConnection      The source connection ID
     * @param srcConsumer        The source callback command
     * @param targetConnection   The target connection ID
     * @param targetConsumer     The target callback command
     */
    protected void connectBoth(UUID srcConnection, Consumer srcConsumer, UUID targetConnection, Consumer targetConsumer)
    {
        // The source is always handled before the target, and each failure shows its own message
        // on its own.
        WidgetUtils.runAsync(() ->
        {
            notifyConnection(srcConnection, (x) ->
            {
                setSourceId(srcConnection);
                setSourceConnection((Connection) x);
                srcConsumer.accept(x);                
            }, "source");

            
            notifyConnection(targetConnection, (x) ->
            {
                setTargetId(targetConnection);
                setTargetConnection((Connection) x);
                targetConsumer.accept(x);
            }, "target");
        });
    }

    /**
     * @return the source connection
     */
    public Connection getSourceConnection()
    {
        return sourceConnection;
    }

    /**
     * @return the target connection
     */
    public Connection getTargetConnection()
    {
        return targetConnection;
    }

    /**
     * Sets the source connection
     *
     * @param sourceConnection The source connection
     */
    public void setSourceConnection(Connection sourceConnection)
    {
        this.sourceConnection = sourceConnection;
    }

    /**
     * Sets the target connection
     *
     * @param targetConnection The target connection
     */
    public void setTargetConnection(Connection targetConnection)
    {
        this.targetConnection = targetConnection;
    }

    /**
     * Sets the source id
     *
     * @param sourceId the source id
     */
    public void setSourceId(UUID sourceId)
    {
        this.sourceId = sourceId;
    }

    /**
     * Sets the target id
     *
     * @param targetId the target id
     */
    public void setTargetId(UUID targetId)
    {
        this.targetId = targetId;
    }

    public UUID getSourceId()
    {
        return sourceId;
    }

    public UUID getTargetId()
    {
        return targetId;
    }
}
