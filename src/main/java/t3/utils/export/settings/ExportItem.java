package t3.utils.export.settings;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;

/** An entry of the export's list of units: its source, its target (or why it has none) and its details. */
public interface ExportItem {

    String getTitle();

    StyledString getStyledTitle();

    String getTooltip();

    String getPath();

    String getDescription();

    /** The target, or why the unit cannot be run. */
    String getErrorMessage();

    StyledString getStyledErrorMessage();

    String getDescriptionTitle();

    boolean hasDetails();

    /** The entries below this one, null when it has none. */
    List getChildren();

    boolean isStale();

    boolean isConfigured();
}
