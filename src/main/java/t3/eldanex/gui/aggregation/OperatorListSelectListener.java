package t3.eldanex.gui.aggregation;

/** The operator box's listener once its operators were set again for the server. */
class OperatorListSelectListener extends OperatorSelectListener{
    /**
     * Adds nothing to its superclass; it handles "Other..." the same way.
     */
    OperatorListSelectListener(AggregationStageTab owner){
        super(owner);
    }
}
