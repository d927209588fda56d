/*
 * Adapts the document view used to show a job's results in the map-reduce screen. It keeps the
 * owning screen so that activation records RESULTS_TAB as the focus area. It replaces the base
 * initialization hook with an empty one. Before the base class fills the context menu, it rebuilds
 * the view options.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppFeature;
import t3.utils.app.styles.StyleProvider;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.Model;
import t3.utils.docsview.ViewOptions;
import t3.utils.gui.FocusArea;
import t3.utils.tasks.Scheduler;

class ResultsTabView extends DocsView {
  final Screen screen;

  ResultsTabView(final Screen screen,
                 final Composite parent,
                 final Model libController,
                 final Scheduler scheduler,
                 final Connection con,
                 final StyleProvider styleProvider,
                 final AppFeature feature) {
    super(parent, libController, scheduler, con, styleProvider, feature);

    this.screen = screen;
  }

  /**
   * Overrides the base hook with no body, so no work is done at this step for the results view.
   */
  @Override
  protected void initialize() {
  }

  @Override
  protected void populateMenu(final Menu menu, final ViewOptions initialOptions) {
    // A new options object copies options 1 to 8 from the caller's options. Options 9 to 11 are
    // always passed as false, whatever the caller supplied.
    ViewOptions actualOptions = new ViewOptions(true);

    actualOptions.setOption1(initialOptions.getOption1());
    actualOptions.setOption2(initialOptions.getOption2());
    actualOptions.setOption3(initialOptions.getOption3());
    actualOptions.setOption4(initialOptions.getOption4());
    actualOptions.setOption5(initialOptions.getOption5());
    actualOptions.setOption6(initialOptions.getOption6());
    actualOptions.setOption7(initialOptions.getOption7());
    actualOptions.setOption8(initialOptions.getOption8());
    actualOptions.setOption9(false);
    actualOptions.setOption10(false);
    actualOptions.setOption11(false);
    super.populateMenu(menu, actualOptions);
  }

  @Override
  public void onActivated() {
    // Base activation runs before the focus area is recorded.
    super.onActivated();
    screen.focusArea = FocusArea.RESULTS_TAB;
  }
}
