package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

/**
 * Column label provider for styled cells (wrap it in a DelegatingStyledCellLabelProvider);
 * subclasses give the styled text, by default the plain text.
 */
public class StyledLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {

    @Override
    public StyledString getStyledText(Object element) {
        String text = getText(element);
        return new StyledString(text != null ? text : "");
    }
}
