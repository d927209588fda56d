/*
 * Results panel for one side of a stage inside AggregationStageTab. It shows its title as the
 * placeholder text, and it adds show-input and show-output actions for its stage to the context
 * menu. When activated, it records its panelIndex as the owner's maximizedPane. initLayout gives
 * panel 0 and every other index different margins and draws borders on different edges.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.widgets.Composite;

import t3.utils.actions.MenuItemIds;
import t3.utils.actions.ContextMenuBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.swt.SwtUtils;
import t3.utils.aq.tabs.ManagedTabItem;

class StageSidePanel extends StageResultsPanel{
    final String title;
    final int panelIndex;
    final AggregationStageTab owner;

    StageSidePanel(AggregationStageTab owner, Composite parent, AggregationBuilder builder, StageEntry stage, int side, Runnable executeStage, Runnable onCollapse, ManagedTabItem associatedTab, String title, int panelIndex){
        super(parent, builder, stage, side, executeStage, onCollapse, associatedTab);
        this.owner = owner;
        this.title = title;
        this.panelIndex = panelIndex;
    }

    @Override
    protected String getPlaceholderText(){
        return this.title;
    }

    @Override
    protected StageEntry getStage(){
        return this.stage;
    }

    @Override
    protected void fillContextMenu(ContextMenuBuilder components){
        super.fillContextMenu(components);
        // The actions read stage.getIndex() when they run, so they use the stage's index at that
        // moment rather than at menu creation.
        components.addItem(MenuItemIds.AGGREGATION_SHOW_INPUT_TO_STAGE).setAction(() -> {
            this.builder.showInput(this.stage.getIndex());
        });
        components.addItem(MenuItemIds.AGGREGATION_SHOW_OUTPUT_FROM_STAGE).setAction(() -> {
            this.builder.showOutput(this.stage.getIndex());
        });
    }

    @Override
    protected void onActivated(){
        super.onActivated();
        // The base activation runs first, and then the owner learns which pane is now the active
        // one.
        this.owner.maximizedPane = this.panelIndex;
    }

    @Override
    protected void initLayout(){
        if(this.panelIndex == 0){
            this.setLayout(GridLayoutFactory.createDefault().extendedMargins(0, 1, 1, 0).create());
            this.addPaintListener((e) -> {
                SwtUtils.drawBorders(e.gc, this, true, false, false, true);
            });
        } else{
            this.setLayout(GridLayoutFactory.createDefault().extendedMargins(1, 0, 1, 0).create());
            this.addPaintListener((e) -> {
                SwtUtils.drawBorders(e.gc, this, true, false, true, false);
            });
        }

    }
}
