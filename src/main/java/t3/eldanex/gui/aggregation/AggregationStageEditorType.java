/*
 * Settings map with version 1 and type "AggregationStageEditor" that also works as a factory:
 * create and createEditor both build an AggregationStageEditor from this map and the given
 * ParamBundle.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;

import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

public class AggregationStageEditorType extends SettingsMap{
    public AggregationStageEditorType(){
    }

    public AggregationStageEditorType(Map set){
        super(set);
    }

    @Override
    public int getVersion(){
        return 1;
    }

    public String getType(){
        return "AggregationStageEditor";
    }

    public AggregationStageEditor createEditor(ParamBundle args){
        return new AggregationStageEditor(this, args);
    }

    @Override
    public ReadyAware create(ParamBundle args){
        return this.createEditor(args);
    }
}
