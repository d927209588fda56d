/*
 * Abstract base that joins the shared StyledLabelProvider with JFace's IStyledLabelProvider
 * interface; only subclasses can create it.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;

import t3.utils.widgets.StyledLabelProvider;

public abstract class AbstractStyledFieldLabelProvider 
		extends StyledLabelProvider implements IStyledLabelProvider {

	protected AbstractStyledFieldLabelProvider() {}	
}
