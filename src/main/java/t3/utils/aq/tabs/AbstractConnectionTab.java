/*
 * Base for tabs bound to one saved connection: it turns the connection id kept in the tab's
 * settings into a live connection and hands it to callers. withConnection queues that lookup with
 * deferAction, while connectAndRun does a similar lookup for an id given directly, through
 * WidgetUtils.runAsync. Both call prepareConnection, check the ConnectionRegistry, fetch the
 * connection from the window's ConnectionStore and bind it to the tab. A failed lookup shows an
 * error chosen by messageKey, and resolveConnection also marks an id missing from the registry as
 * removed and disables the tab.
 */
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

public abstract class AbstractConnectionTab extends ConnectionTabBase
{

    /**
     * Creates a connection tab.
     *
     * @param parent     The parent composite
     * @param style      The style
     * @param connection The connection
     */
    public AbstractConnectionTab(Composite parent, int style, Connection connection)
    {
        super(parent, style, connection);
    }

    
    /**
     * The consumer runs only when resolveConnection returns a connection, so a missing or removed
     * connection skips it apart from any dialog. With a null consumer the lookup and binding still
     * happen.
     */
    protected final void withConnection(SettingsMap params, Consumer consumer, String messageKey)
    {
        deferAction(() ->
        {
            Connection connection = resolveConnection(params, messageKey);
            if ((connection == null) || (consumer == null))
                return;

            consumer.accept(connection);
        });
    }
    
    /**
     * Resolves the connection identity stored on the tab parameters and returns the live connection, if it exists.
     *
     * @param params       The param bundle, containing the connection info (if any)
     * @param messageKey   The key used for the error messages
     * 
     * @return the live connection, if it exists
     */
    protected final Connection resolveConnection(SettingsMap params, String messageKey)
    {
        // With no stored id the tab was never bound, so the result is null with no dialog.
        Object id = params.get("connectionId");
        
        if (id == null)
            return null;
        
        // The id is stored as a string; a malformed value makes UUID.fromString throw
        // IllegalArgumentException.
        UUID connectionId = UUID.fromString((String) id);
        
        ConnectionStore store = AppWindow.getInstance().getConnectionStore();
        // An id already marked removed only disables the content again and returns null, without a
        // dialog.
        if (store.isRemoved(connectionId))        
        {
            disableContent();
            return null;
        }
        
        prepareConnection(connectionId);

        ConnectionRegistry registry = ConnectionRegistry.getInstance();

        if (registry.contains(connectionId))
        {
            // A null result while the registry still holds the id shows the error message, not the
            // missing one, and leaves the content enabled.
            Connection connection = AppWindow.getInstance().getConnectionStore().findConnection(connectionId, false);

            if (connection != null)
            {
                bindConnection(connection);
                return connection;
            }
            
            MessageBoxes.showError(AppWindow.getShell(), ConnectionMessages.errorTitleForKey(messageKey), ConnectionMessages.errorMessageForKey(messageKey));
            return null;
        }

        // Once the id is recorded as removed, the isRemoved check at the top ends later lookups
        // for it early, so this dialog is not repeated.
        store.markRemoved(connectionId);                
        disableContent();

        MessageBoxes.showError(AppWindow.getShell(), ConnectionMessages.missingTitleForKey(messageKey), ConnectionMessages.missingMessageForKey(messageKey));
        return null;
    }     

    @Override    
    protected void saveState(SettingsMap params)
    {
        // With no bound connection the base saveState is not called, so params are left as they
        // are.
        if (getConnection() == null)
            return;
        
        super.saveState(params);
    }

    /**
     * Unlike withConnection, this bypasses the pending-action queue and does not check isRemoved.
     * The store result is not null-checked, so bindConnection and the consumer may receive null.
     */
    protected void connectAndRun(UUID connectionId, Consumer consumer, String messageKey)
    {
        WidgetUtils.runAsync(() ->
        {
            prepareConnection(connectionId);

            ConnectionRegistry registry = ConnectionRegistry.getInstance();
            if (registry.contains(connectionId))
            {
                ConnectionStore store = AppWindow.getInstance().getConnectionStore();
                Connection connection = store.findConnection(connectionId, false);

                bindConnection(connection);
                
                consumer.accept(connection);
            }
            else
            {
                MessageBoxes.showError(AppWindow.getShell(), ConnectionMessages.missingTitleForKey(messageKey), ConnectionMessages.missingMessageForKey(messageKey));
            }
        });
    }

}
