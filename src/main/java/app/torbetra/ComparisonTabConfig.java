/*
 * Settings map for a saved comparison tab: it reports the type key ComparisonTab, the
 * compare-and-sync feature and a priority of 3. Opening goes through create, which requires the
 * feature via BundleInfo before the superclass runs. instantiate and createTab both build a new
 * QueryType from this map and the given parameter bundle.
 */
package app.torbetra;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

/**
 * A settings container for data comparison.
 */
public class ComparisonTabConfig extends SettingsMap
{
    public ComparisonTabConfig()
    {
    }


    public ComparisonTabConfig( Map<String, Object> clientSettings )
    {
        // Hands the stored client settings to SettingsMap instead of starting from the no-argument
        // state.
        super( clientSettings );
    }


    @Override
    public String getType()
    {
        return "ComparisonTab";
    }


    @Override
    public AppFeature getAppFeature()
    {
        return AppFeature.COMPARE_AND_SYNC;
    }


    public QueryType createTab( ParamBundle paramBundle )
    {
        return new QueryType( this,
                                          paramBundle );
    }


    /**
     * A saved comparison tab is opened again only under a licence that grants compare and sync.
     */
    @Override
    public ReadyAware create( ParamBundle paramBundle )
    {
        BundleInfo.requireFeature( getAppFeature() );
        return super.create( paramBundle );
    }


    @Override
    public ReadyAware instantiate( ParamBundle paramBundle )
    {
        return createTab( paramBundle );
    }


    @Override
    public int getPriority()
    {
        return 3;
    }
}
