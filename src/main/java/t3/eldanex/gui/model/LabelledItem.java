/*
 * Contract for items a table column can render as text, styled text, tool tip or description.
 */
package t3.eldanex.gui.model;

import org.eclipse.jface.viewers.StyledString;

public interface LabelledItem {

  String getDescription();

  String getLabel();

  String getToolTip();

  StyledString getStyledLabel();

}
