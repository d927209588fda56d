/*
 * Abstract base that joins a column label provider with styled-label support. Subclasses supply
 * the styled text.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;

public abstract class StyledColumnLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider{
}
