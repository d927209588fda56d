package t3.eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.querybuilder.QueryBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Stores the splitter weights of the results view whenever its results panel is resized: by a
 * resize of the view or by a drag of the divider.
 */
class SplitterResizeListener extends ControlAdapter {

    /**
     * Results view whose splitter weights and reflow button are kept in step with resizes.
     */
    final ResultsView resultsView;

    SplitterResizeListener(ResultsView resultsView) {
        this.resultsView = resultsView;
    }

    public void controlResized(ControlEvent e) {

        /*
         * Always reposition reflow button when a resize occurs
         */
        resultsView.repositionReflowButton();

        // Resize events can arrive while the sash is being disposed; weights are only read while
        // it is alive.
        if (!resultsView.sashForm.isDisposed()) {
            QueryBuilder.writeWeights(resultsView.layoutSettings, resultsView.sashForm.getWeights());
            if (!WidgetUtils.isNullOrDisposed(resultsView.documentViewer)) {
                // Index 1 assumes the sash has at least two panels, the second being the document
                // viewer.
                resultsView.documentViewer.setPanelWeight(resultsView.sashForm.getWeights()[1]);
            }
        }
    }

}
