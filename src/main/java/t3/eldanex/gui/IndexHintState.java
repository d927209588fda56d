/*
 * Saved state of an IndexHintComposite, kept as a SettingsMap with subtype id 3 and type name
 * "IndexHintComposite". createWidget rebuilds the composite from this map and a ParamBundle of
 * constructor arguments through the composite's state constructor.
 */
package t3.eldanex.gui;

import java.util.Map;

import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

public class IndexHintState extends SettingsMap {
    
    public IndexHintState() {}
    
    public IndexHintState(Map content) {
        super(content);
    }
    
    @Override
    public int getSubtypeId() {
        return 3;
    }
    
    @Override
    public String getType() {
        return "IndexHintComposite";
    }
    
    public IndexHintComposite createComposite(
            ParamBundle bundle) {
        return new IndexHintComposite(this, bundle);
    }
    
    @Override
    public ReadyAware createWidget(ParamBundle bundle) {
        return createComposite(bundle);
    }    
}
