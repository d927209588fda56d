/*
 * Describes the AI helper's current sources for export by reading the shared AiHelperContext on
 * every call, so each answer follows the context's current connection and entry list. The location
 * prefers the connection's settings name and falls back to the first entry. The subtitle and
 * summary come from the entries, while the read-only and error state come from the connection.
 */
package t3.eldanex.gui.aihelper.ui;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import app.utils.export.DescriptionSource;
import t3.utils.export.model.ExportEntry;

class ExportSourceInfo implements DescriptionSource {

  ExportSourceInfo(AiHelperContext context) {
    this.context = context;
  }

  @Override
  public String getTitle() {
    return "AI Helper Sources";
  }

  @Override
  public String getLocation() {
    // A connection takes priority over entries, so its name is returned even when entries also
    // exist.
    if (context.sourceConnection != null) {
      return context.sourceConnection.getSettings().getName();
    } else if (context.sourceEntries.isEmpty()) {
      return null;
    }
    return context.sourceEntries.get(0).getLocation();
  }

  @Override
  public String getSubtitle() {
    if (context.sourceEntries.isEmpty()) {
      return null;
    }
    return context.sourceEntries.get(0).getSubtitle();
  }
  
  @Override
  public String getSourceSummary() {
    if (context.sourceEntries.isEmpty()) {
      return null;
    }
    StringBuilder text = new StringBuilder();
    // Starts false so no separator comes before the first entry; for example, summaries "a" and
    // "b" give "a, b".
    boolean first = false;
    for (ExportEntry me : context.sourceEntries) {
      if (first) {
        text.append(", ");
      }
      first = true;
      text.append(me.getSourceSummary());
    }
    return text.toString();
  }
  
  @Override
  public String getErrorMessage() {
    if (context.sourceConnection == null) {
      return "Select source collections";
    }
    return null;
  }
  
  @Override
  public boolean isReadOnly() {
    if (context.sourceConnection != null) {
      // Read-only only when the bundle has the read-only lock feature and the connection's
      // settings are read-only; with no connection the sources are never read-only.
      return BundleInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && context.sourceConnection.getSettings().isReadOnly();
    }
    return false;
  }
  

  final AiHelperContext context;

}
