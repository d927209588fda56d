/*
 * Gathers display options for a task editor and passes them, with a parent, style and TaskSpec, to
 * a new TaskEditor in build. The enable methods only switch flags on; nothing on this builder
 * turns them back to false.
 */
package app.task.ui;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TaskViewConfigBuilder {
  private boolean closeOnFinish = false;
  /**
   * Defaults are action label Run, no subtitle, and empty item lists, which Collections.emptyList
   * makes immutable.
   */
  private String actionLabel = "Run";
  private boolean debug = false;
  private String subtitle;
  private List leftItems = Collections.emptyList();
  private List rightItems = Collections.emptyList();

  private boolean readOnly = false;
  private boolean autoStart = false;

  public TaskViewConfigBuilder enableAutoStart() {
    autoStart = true;
    return this;
  }

  public TaskViewConfigBuilder enableCloseOnFinish() {
    closeOnFinish = true;
    return this;
  }

  public TaskViewConfigBuilder setActionLabel(String actionLabel) {
    this.actionLabel = actionLabel;
    return this;
  }

  public TaskViewConfigBuilder setSubtitle(String subtitle) {
    this.subtitle = subtitle;
    return this;
  }

  public TaskViewConfigBuilder setLeftItems(List leftItems) {
    this.leftItems = leftItems;
    return this;
  }

  public TaskViewConfigBuilder setRightItems(List rightItems) {
    this.rightItems = rightItems;
    return this;
  }

  public TaskViewConfigBuilder enableReadOnly() {
    readOnly = true;
    return this;
  }

  public TaskEditor build(Composite parent, int style, TaskSpec spec) {
    // Each call makes a new editor from the builder's current values, so one builder can configure
    // several editors.
    return new TaskEditor(parent, style, spec, closeOnFinish, actionLabel, debug, subtitle, leftItems, rightItems, readOnly, autoStart);
  }
}
