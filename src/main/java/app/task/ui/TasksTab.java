/*
 * Stores the settings of a Tasks tab as a settings map of version 1 and type TasksTab, and builds
 * its TasksView. Restoring through create first checks the TASKS feature before deferring to the
 * parent, and createTabView just delegates to createView.
 */
package app.task.ui;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.settings.TabView;

public class TasksTab extends SettingsMap {

  public TasksTab() {}

  public TasksTab(Map entries) {
    super(entries);
  }

  @Override public int getVersion() { return 1; }
  @Override public String getType() { return "TasksTab"; }
  @Override public AppFeature getAppFeature() { return AppFeature.TASKS; }

  /** A saved Tasks tab is opened again only under a licence that has tasks. */
  @Override
  public ReadyAware create(ParamBundle context) {
    // If this check throws, super.create is never reached and nothing is restored.
    BundleInfo.requireFeature(getAppFeature());
    return super.create(context);
  }

  public TasksView createView(ParamBundle context) {
    return new TasksView(this, context);
  }

  @Override
  public TabView createTabView(ParamBundle context) {
    return createView(context);
  }
}
