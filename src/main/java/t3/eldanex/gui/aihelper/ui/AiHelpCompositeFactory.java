/*
 * Builds AiHelpComposite instances from a ParamBundle, reporting the type "AiHelpComposite" and
 * version 2.
 */
package t3.eldanex.gui.aihelper.ui;

import java.util.Map;

import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

public class AiHelpCompositeFactory extends SettingsMap {

    public AiHelpCompositeFactory() {
        super();
    }

    public AiHelpCompositeFactory(Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public String getType() {
        return "AiHelpComposite";
    }

    public AiHelpComposite createComposite(ParamBundle bundle) {
        return new AiHelpComposite(this, bundle);
    }

    /**
     * The generic create hook delegates to createComposite, so both paths build the composite the
     * same way, from this map and the bundle.
     */
    @Override
    public ReadyAware create(ParamBundle bundle) {
        return createComposite(bundle);
    }

}
