/*
 * Base tab for results that records TabType.RESULTS_TAB as the owner's active tab whenever it is
 * activated; its connections, parent and query window go straight to BaseTab.
 */
package app.torbetra;

import org.eclipse.swt.widgets.Composite;

import t3.app.torbetra.tabs.BaseTab;
import t3.utils.connman.Connection;
import t3.utils.gui.TabType;

class ResultsTabInit extends BaseTab
{
    final MongoAppController owner;

    ResultsTabInit( MongoAppController owner, Connection clientConnection, Connection authConnection, Composite parent, MongoAppController queryWindow )
    {
        super( clientConnection, authConnection, parent, queryWindow );
        this.owner = owner;
    }

    @Override
    public void onActivate()
    {
        this.owner.activeTab = TabType.RESULTS_TAB;
    }
}
