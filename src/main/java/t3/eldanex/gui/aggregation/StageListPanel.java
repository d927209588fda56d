/*
 * Shows the builder's stages in a single-selection tree and passes the user's actions back to the
 * builder. Selecting a row calls builder.selectStage, a drag carries the selected stage's index as
 * text to the list's own drop adapter, and the context menu is built again from
 * AggregationStageTab each time it opens. The dropAllowed flag is shared with the drop side and is
 * true only from the start to the end of a drag begun here. refresh must be called after the
 * builder's stage list changes, because the viewer holds an array taken at that moment.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;

/**
 * The stages of the pipeline in order: selecting one shows it, dragging one onto another moves
 * it there, and its context menu holds the stage commands.
 */
class StageListPanel extends Composite{
    final AggregationBuilder builder;
    final TreeViewer viewer;
    /** Only stages dragged from this list may be dropped on it. */
    boolean dropAllowed;

    StageListPanel(Composite parent, AggregationBuilder builder){
        super(parent, SWT.NONE);
        this.builder = builder;
        setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
        ToolBar toolBar = (ToolBar)WidgetFactory.INSTANCE.createToolBar(this);
        ToolItem add = new ToolItem(toolBar, SWT.PUSH);
        add.setImage(IconLoader.load(IconName.Add));
        add.setToolTipText("Add a stage after the selected one");
        add.addSelectionListener(new SelectNextListener(this));

        viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        viewer.setContentProvider(new StageTreeContentProvider());
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new StageLabelProvider()));
        // An empty selection gives null and is not passed on, so clearing the tree's selection
        // leaves the builder's selected stage as it is.
        viewer.addSelectionChangedListener(e -> {
            StageEntry selected = getSelectedStage();
            if(selected != null){
                builder.selectStage(selected);
            }
        });
        // TextTransfer is the only transfer type, and the same array is used for both drag and
        // drop so the two sides match.
        Transfer[] transfers = { TextTransfer.getInstance() };
        viewer.addDragSupport(DND.DROP_MOVE, transfers, new DragSourceAdapter(){
            @Override
            public void dragStart(DragSourceEvent event){
                // A drag starts only while a stage is selected, and dropAllowed copies that
                // decision for the drop side.
                event.doit = getSelectedStage() != null;
                dropAllowed = event.doit;
            }

            @Override
            public void dragSetData(DragSourceEvent event){
                // The data is the stage's index as a decimal string, such as "2"; dragStart let
                // the drag begin only with a stage selected.
                event.data = String.valueOf(getSelectedStage().getIndex());
            }

            @Override
            public void dragFinished(DragSourceEvent event){
                // This runs at the end of every drag, dropped or cancelled, so the flag is false
                // again outside a drag from here.
                dropAllowed = false;
            }
        });
        viewer.addDropSupport(DND.DROP_MOVE, transfers, new StageDropAdapter(this, viewer));

        Menu menu = new Menu(viewer.getTree());
        viewer.getTree().setMenu(menu);
        // The old items are disposed and the menu is built again on each opening, so it matches
        // the stage selected at that moment, or none when getSelectedStage gives null.
        menu.addListener(SWT.Show, e -> {
            for(MenuItem item : menu.getItems()){
                item.dispose();
            }
            AggregationStageTab.addStageMenuItems(menu, builder, getSelectedStage());
        });
    }

    StageEntry getSelectedStage(){
        // This gives null when nothing is selected or when the first element is not a StageEntry.
        Object selected = ((IStructuredSelection)viewer.getSelection()).getFirstElement();
        return selected instanceof StageEntry ? (StageEntry)selected : null;
    }

    /** Shows the builder's stages again, keeping the one given selected. */
    void refresh(StageEntry selected){
        // The viewer gets an array copy of builder.stages, so later changes to the list show only
        // after the next refresh.
        viewer.setInput(builder.stages.toArray());
        if(selected != null){
            // A selection set here fires the selection listener above, so builder.selectStage is
            // called again for this stage.
            viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(selected));
        }
    }
}
