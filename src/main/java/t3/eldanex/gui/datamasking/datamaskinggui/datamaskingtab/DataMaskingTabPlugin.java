/*
 * Settings-backed plugin for the data masking tab. It reports the type "DataMaskingTab", a tab
 * count of 2 and the DATA_MASKING feature, and createReadyAware builds a MaskingPage from the
 * plugin itself and the given ParamBundle. The create override calls BundleInfo.requireFeature
 * with that feature before delegating to the inherited create.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

public class DataMaskingTabPlugin extends SettingsMap
{
    public DataMaskingTabPlugin()
    {
    }
    
    public DataMaskingTabPlugin(Map map)
    {
        super(map);
    }

    @Override
    public int tabCount()
    {
        return 2;
    }

    @Override
    public String getType()
    {
        return "DataMaskingTab";
    }

    @Override
    public AppFeature getAppFeature()
    {
        return AppFeature.DATA_MASKING;
    }

    /**
     * A saved masking tab is opened again only under a licence that grants data masking.
     */
    @Override
    public ReadyAware create(ParamBundle bundle)
    {
        BundleInfo.requireFeature(getAppFeature());
        return super.create(bundle);
    }

    @Override
    public ReadyAware createReadyAware(ParamBundle bundle)
    {
        return new MaskingPage(this, bundle);
    }
}
