package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.StyledString;

/** A stage in the stage list: its number and operator; a stage left out of the pipeline in italics. */
class StageLabelProvider extends StyledColumnLabelProvider{
    private final ItalicStyler italic = new ItalicStyler(this);

    @Override
    public StyledString getStyledText(Object element){
        StageEntry stage = (StageEntry)element;
        // Position 3, operator $match, left out of the pipeline: "3. $match (not included)", with
        // the operator and suffix in italics.
        StyledString text = new StyledString(stage.getPosition() + ". ");
        if(stage.isEnabled()){
            text.append(stage.getOperator());
        } else{
            text.append(stage.getOperator() + " (not included)", italic);
        }
        return text;
    }

    @Override
    public String getText(Object element){
        // The same words without styles, for uses that need plain text.
        return getStyledText(element).getString();
    }
}
